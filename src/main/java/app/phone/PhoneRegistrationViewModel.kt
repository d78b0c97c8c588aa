/*
 * Registers a phone inside launchSafely and reports through events. An already-registered phone
 * becomes a Fail event, and otherwise SuccessSmsSend carries the returned session id.
 */
package app.phone

import app.common.EventObserverBase
import app.data.RegistrationRepository
import app.util.removeWhitespaces
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.PhoneRegistrationEvents

class PhoneRegistrationViewModel(
    val repository: RegistrationRepository
) : EventObserverBase() {

    fun registerPhone(phone: String?) {
        launchSafely {
            // Whitespace is stripped before sending, and a null phone stays null.
            val cleanPhone = phone?.removeWhitespaces()
            val sendSms = repository.registerPhone(cleanPhone)
            // A missing message gives Fail an empty string.
            if (sendSms.phoneAlreadyRegistered) events.value = Event.Fail(sendSms.message ?: "")
            else {
                events.value = PhoneRegistrationEvents.SuccessSmsSend(sendSms.sessionId)
            }
        }
    }
}
