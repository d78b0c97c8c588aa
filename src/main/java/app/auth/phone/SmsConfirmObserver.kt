/*
 * Turns confirmation-flow events into UI on the SMS confirm screen. A rejection alerts and clears
 * the PIN, a valid session is stored, a resend registers the SMS observer again, and a face check
 * hands off to recognition. Null events and event types without a branch, such as failures, are
 * ignored here.
 */
package app.auth.phone

import androidx.lifecycle.Observer
import app.util.showSimpleAlert
import app.util.showToast
import com.google.android.material.textfield.TextInputEditText
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.AuthByPhoneEvents
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity
import kg.onoi.smart_sdk.utils.SdkHelper

class SmsConfirmObserver(private val activity: AuthSmsConfirmActivity) : Observer<Event> {
	override fun onChanged(event: Event?) {
		event ?: return

		when {
			event is AuthByPhoneEvents.NonApprovedResponseEvent -> {
				showSimpleAlert(activity, activity.getString(R.string.invalid_pin))
				activity.findViewById<TextInputEditText>(R.id.et_pin).text?.clear()
			}

			event is AuthByPhoneEvents.SuccessSessionResponseEvent -> activity
				.sessionId = event.sessionId

			event is AuthByPhoneEvents.InvalidSessionResponseEvent -> showToast(activity, activity.getString(R.string.unknow_exception))

			event is AuthByPhoneEvents.SuccessSmsSend -> {
				activity.registerSmsObserver()
				showToast(activity, activity.getString(R.string.success_resend_sms))
			}

			event is AuthByPhoneEvents.RequestFaceRecognitionEvent -> {
				// The session id goes into SdkHelper before face recognition starts; unlike the
				// success branch, it is not kept on the activity.
				SdkHelper.sessionId = event.sessionId
				AuthSmsConfirmActivity.startFaceRecognition(activity, event.needSecretWord)
			}
		}
	}
}
