package kg.onoi.smart_sdk.models

/**
 * A verification session; sessionId is null when the server could not open one.
 */
data class StartVerificationResult(val sessionId: String?)
