/*
 * Sends the entered PIN, the phone and the app name for confirmation, then maps the reply to one
 * AuthByPhoneEvents value on the view model's events, where an observer turns it into UI.
 */
package app.auth.phone

import android.view.View
import app.util.getTextString
import com.google.android.material.textfield.TextInputEditText
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.AuthByPhoneEvents
import kg.onoi.smart_sdk.models.AuthSmsConfirmation
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity
import kg.onoi.smart_sdk.utils.SdkConfig

class PinConfirmClickListener(
	private val activity: AuthSmsConfirmActivity
) : View.OnClickListener {
	override fun onClick(view: View) {
		val viewModel = activity.viewModel
		// The phone is read from the intent extra whose key is the canonical class name of String.
		val phone = (activity.intent.getStringExtra(String::class.java.canonicalName)) as String
		val pin: String = activity.findViewById<TextInputEditText>(R.id.et_pin).getTextString()
		val body = AuthSmsConfirmation(phone, pin, SdkConfig.appName)

		viewModel.launchSafely {
			val result = viewModel.repo.authApi.confirmPhonePin(body)
			val sessionId: String? = result?.sessionId

			// Branch order matters: a rejection wins first, and a null result or an empty
			// sessionId is caught before the face check, which is why the last branch can assert
			// sessionId non-null.
			viewModel.events.value = when {
				result?.approve == false -> AuthByPhoneEvents.NonApprovedResponseEvent()
				sessionId.isNullOrEmpty() -> AuthByPhoneEvents.InvalidSessionResponseEvent()
				result?.faceRecognition == true -> AuthByPhoneEvents.RequestFaceRecognitionEvent(sessionId, result.needSecretWord)
				else -> AuthByPhoneEvents.SuccessSessionResponseEvent(sessionId!!)
			}
		}
	}
}
