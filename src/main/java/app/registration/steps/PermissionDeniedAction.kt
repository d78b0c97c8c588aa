package app.registration.steps

import app.util.showApplicationSettings

/**
 * After a refusal the system will not ask about again: opens the app's settings page.
 */
class PermissionDeniedAction(private val handler: PermissionResultHandler<*>) : () -> Unit {
    override fun invoke() = handler.activity.showApplicationSettings()
}
