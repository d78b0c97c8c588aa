package kg.onoi.smart_sdk.models

/**
 * Events of the video moderation screens.
 */
sealed class VideoModerationEvent : Event() {
    class UpdateModerationScheduleInfo(val info: ModerationSchedule) : VideoModerationEvent()

    class VideoModerationLinkFetched(val info: VideoModerationResponse) : VideoModerationEvent()
}
