package kg.onoi.smart_sdk.models

/**
 * Events of starting a verification.
 */
sealed class StartVerificationEvents : Event() {
    class SuccessVerification(val sessionId: String) : StartVerificationEvents()
}
