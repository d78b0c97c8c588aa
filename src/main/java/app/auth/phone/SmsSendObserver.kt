/*
 * Reacts to the phone lookup on the phone screen. A sent SMS opens the confirmation screen with
 * the trimmed number, an unknown user gets the registration dialog or a toast, and a failure shows
 * its message.
 */
package app.auth.phone

import androidx.lifecycle.Observer
import app.util.showToast
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.models.AuthByPhoneEvents
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthPhoneActivity
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity
import kg.onoi.smart_sdk.utils.SdkConfig

class SmsSendObserver(
	private val activity: AuthPhoneActivity
) : Observer<Event> {
	override fun onChanged(event: Event?) {
		event ?: return

		when {
			event is AuthByPhoneEvents.SuccessSmsSend -> AuthSmsConfirmActivity
				.start(activity, event.phone)

			event is AuthByPhoneEvents.UserNotFound -> {
				// MARK: Если включена регистрация по телефону
				if (SdkConfig.enableRegistration)
					AuthPhoneActivity.showNotRegisteredDialog(activity)
				else
					showToast(activity, "Номер ${activity.findViewById<StatedEditText>(R.id.set_phone).text} не зарегистрирован.")
			}

			event is Event.Fail -> showToast(activity, event.message)
		}
	}
}
