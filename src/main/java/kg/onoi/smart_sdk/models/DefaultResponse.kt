package kg.onoi.smart_sdk.models

/**
 * Plain outcome of a call: success, with the server's message when there is one.
 */
data class DefaultResponse(
        val success: Boolean,
        val message: String?
)
