package kg.onoi.smart_sdk.models

/**
 * State of a video call request; PATRIOT_NOT_FOUND means no operator took it.
 */
enum class VideoModerationStatus {
    WAITING,
    CALL_BOOKED,
    CALL_SUCCESSFUL,
    PATRIOT_NOT_FOUND
}
