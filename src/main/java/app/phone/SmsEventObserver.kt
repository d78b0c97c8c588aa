/*
 * Handles events on the SMS confirmation screen. Success hands off to onRegistrationSuccess, and a
 * resent SMS calls onSmsResent and shows a confirmation toast. Fail shows its message and clears
 * the code field.
 */
package app.phone

import androidx.lifecycle.Observer
import app.util.showToast
import com.google.android.material.textfield.TextInputEditText
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.PhoneRegistrationEvents
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationSmsConfirmationActivity

class SmsEventObserver<T>(
    private val activity: RegistrationSmsConfirmationActivity
) : Observer<T> {

    override fun onChanged(event: T) {
        // Event types not listed here are ignored.
        when (event) {
            is Event.Success -> {
                RegistrationSmsConfirmationActivity.onRegistrationSuccess(activity)
            }
            is PhoneRegistrationEvents.SuccessSmsSend -> {
                RegistrationSmsConfirmationActivity.onSmsResent(activity)
                val message = activity.getString(R.string.succes_resend_sms)
                showToast(activity, message)
            }
            is Event.Fail -> {
                showToast(activity, event.message)
                // text may be null, hence the safe call. The field is emptied so the code must be
                // entered again.
                activity.findViewById<TextInputEditText>(R.id.et_pin).text?.clear()
            }
        }
    }

}
