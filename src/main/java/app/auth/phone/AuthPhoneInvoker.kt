/*
 * Wraps showing the not-registered dialog for the held activity as a no-argument function.
 */
package app.auth.phone

import kg.onoi.smart_sdk.ui.auth_by_phone.AuthPhoneActivity

class AuthPhoneInvoker(private val activity: AuthPhoneActivity) : () -> Unit {
	override fun invoke() = AuthPhoneActivity.showNotRegisteredDialog(activity)
}
