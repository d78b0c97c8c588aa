/*
 * Sealed set of phone-authentication outcomes, each an Event, so a when over them can be
 * exhaustive; some carry a phone number or a session id.
 */
package kg.onoi.smart_sdk.models

sealed class AuthByPhoneEvents: Event() {
    class UserNotFound : AuthByPhoneEvents()

    class NonApprovedResponseEvent : AuthByPhoneEvents()

    class InvalidSessionResponseEvent : AuthByPhoneEvents()

    class SuccessSmsSend(val phone: String): AuthByPhoneEvents()

    class RequestFaceRecognitionEvent(val sessionId: String,
                                      val needSecretWord: Boolean): AuthByPhoneEvents()

    class SuccessSessionResponseEvent(val sessionId: String): AuthByPhoneEvents()
}
