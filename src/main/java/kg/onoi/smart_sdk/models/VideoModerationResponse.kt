package kg.onoi.smart_sdk.models

/**
 * A video call request: its id for status polling and the conference link once a call is booked.
 */
data class VideoModerationResponse(
        val requestId: Int,
        val videoConferenceUrl: String?
)
