/*
 * A no-argument function that closes the held SMS confirmation activity when invoked.
 */
package app.auth.phone

import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity

class FinishSmsConfirmAction(private val activity: AuthSmsConfirmActivity) : () -> Unit {
	override fun invoke() = activity.finish()
}
