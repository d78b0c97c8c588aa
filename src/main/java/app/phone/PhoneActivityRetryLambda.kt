/*
 * No-argument function that calls retry on the given phone registration activity whenever it is
 * invoked.
 */
package app.phone

import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationPhoneActivity

class PhoneActivityRetryLambda(
    private val activity: RegistrationPhoneActivity
) : Function0<Unit> {

    override fun invoke() {
        activity.retry()
    }
}
