package kg.onoi.smart_sdk.models

/**
 * Answer to starting a registration by phone: a new session, or the number is already taken.
 */
data class PhoneRegisterResponse(
        val sessionId: String,
        val phoneAlreadyRegistered: Boolean,
        val message: String?
)
