package app.registration.steps

import kg.onoi.smart_sdk.ui.registration_steps.RegistrationStepsActivity

/**
 * After a refusal that may still be explained: asks for the camera permission again.
 */
class PermissionRationaleAction(private val handler: PermissionResultHandler<*>) : () -> Unit {
    override fun invoke() = RegistrationStepsActivity.requestCameraPermission(handler.activity)
}
