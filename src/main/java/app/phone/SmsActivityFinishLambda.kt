/*
 * No-argument function that finishes the given SMS confirmation activity when invoked, closing
 * that screen.
 */
package app.phone

import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationSmsConfirmationActivity

class SmsActivityFinishLambda(
    private val activity: RegistrationSmsConfirmationActivity
) : Function0<Unit> {

    override fun invoke() {
        activity.finish()
    }
}
