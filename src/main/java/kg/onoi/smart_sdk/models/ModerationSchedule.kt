package kg.onoi.smart_sdk.models

/**
 * When operators take video calls, and whether one can be requested now.
 */
data class ModerationSchedule(
        val schedule: String?,
        val isAvailable: Boolean
)
