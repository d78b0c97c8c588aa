/*
 * Opens phone registration for the given number, then finishes the phone auth activity so it
 * leaves the back stack.
 */
package app.auth.phone

import kg.onoi.smart_sdk.ui.auth_by_phone.AuthPhoneActivity
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationPhoneActivity

class RegisterPhoneAction(
	private val activity: AuthPhoneActivity,
	private val phone: String
) : () -> Unit {
	override fun invoke() {
		RegistrationPhoneActivity.start(activity, phone)
		activity.finish()
	}
}
