package kg.onoi.smart_sdk.models

/**
 * Events of registration by phone.
 */
sealed class PhoneRegistrationEvents : Event() {
    class SuccessSmsSend(val sessionId: String) : PhoneRegistrationEvents()
}
