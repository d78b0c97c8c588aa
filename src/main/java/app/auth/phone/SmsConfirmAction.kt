/*
 * Starts face recognition from the holder's activity, passing the holder's flag, each time it is
 * invoked.
 */
package app.auth.phone

import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity

class SmsConfirmAction(private val holder: SmsPermissionConsumer) : () -> Unit {
	override fun invoke() = AuthSmsConfirmActivity.startFaceRecognition(holder.activity, holder.flag)
}
