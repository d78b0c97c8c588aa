/*
 * Reacts to events on the phone screen. A sent SMS stores its session id and opens SMS
 * confirmation, and a failure shows its message as a toast.
 */
package app.phone

import androidx.lifecycle.Observer
import app.util.showToast
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.PhoneRegistrationEvents
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationPhoneActivity
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationSmsConfirmationActivity

class PhoneRegistrationObserver<T>(
    val activity: RegistrationPhoneActivity
) : Observer<T> {

    override fun onChanged(event: T) {
        // Any other event type falls through with no effect.
        when (event) {
            is PhoneRegistrationEvents.SuccessSmsSend -> {
                // saveSessionId runs before startActivity, so the id is already stored when the
                // confirmation screen is launched.
                RegistrationPhoneActivity.saveSessionId(activity, (event as PhoneRegistrationEvents.SuccessSmsSend).sessionId)
                activity.startActivity(
                    activity.createIntent(RegistrationSmsConfirmationActivity::class)
                )
            }
            is Event.Fail -> {
                showToast(activity, (event as Event.Fail).message)
            }
        }
    }

}
