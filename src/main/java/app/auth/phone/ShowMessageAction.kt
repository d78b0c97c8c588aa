/*
 * Invoked as a no-argument function, opens the application settings from the holder's activity.
 */
package app.auth.phone

import app.util.showApplicationSettings

class ShowMessageAction(private val holder: SmsPermissionConsumer) : () -> Unit {
	override fun invoke() = holder.activity.showApplicationSettings()
}
