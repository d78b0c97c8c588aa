package kg.onoi.smart_sdk.models

/**
 * Payload for confirming an employee's PIN from a device for an app.
 */
data class EmployeePinInfo(
        val inn: String,
        val pin: String,
        val deviceId: String,
        val app: String
)
