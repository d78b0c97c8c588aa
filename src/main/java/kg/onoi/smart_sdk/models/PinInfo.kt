package kg.onoi.smart_sdk.models

/**
 * Payload for confirming the PIN of an INN for an app.
 */
data class PinInfo(
        val inn: String,
        val pin: String,
        val app: String
)
