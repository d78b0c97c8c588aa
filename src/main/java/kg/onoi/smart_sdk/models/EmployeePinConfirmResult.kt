package kg.onoi.smart_sdk.models

/**
 * approve false means the PIN was refused; faceRecognition asks for a face check before the
 * session is usable.
 */
data class EmployeePinConfirmResult(
        val approve: Boolean?,
        val faceRecognition: Boolean?,
        val sessionId: String?
)
