/*
 * Looks up a user by phone and posts the outcome on events. Only result ordinal 0 yields
 * SuccessSmsSend; a null response falls to UserNotFound.
 */
package app.auth.phone

import app.common.EventObserverBase
import app.data.AuthRepository
import app.util.removeWhitespaces
import kg.onoi.smart_sdk.models.AuthByPhoneEvents

class AuthByPhoneViewModel(val repo: AuthRepository) : EventObserverBase() {
	fun findUser(phone: String) {
		// Whitespace is stripped and then the first character dropped, so "+996 555 12" becomes
		// "99655512", the form later screens receive.
		val parsedPhone = phone.removeWhitespaces().removeRange(0, 1).toString()
		launchSafely {
			val result = repo.authApi.authByPhone(parsedPhone)

			// UserFoundType with ordinal 0: user found, SMS sent
			events.value = when (result?.result?.ordinal) {
				0 -> AuthByPhoneEvents.SuccessSmsSend(parsedPhone)
				else -> AuthByPhoneEvents.UserNotFound()
			}
		}
	}
}
