package kg.onoi.smart_sdk.models

/**
 * approve false means the PIN was refused; faceRecognition asks for a face check, and
 * needSecretWord for the secret word after it.
 */
data class PinConfirmResult(
        val approve: Boolean?,
        val faceRecognition: Boolean?,
        val sessionId: String?,
        val needSecretWord: Boolean
)
