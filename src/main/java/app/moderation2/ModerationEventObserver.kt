/*
 * Routes info-screen events: a schedule update is shown on the screen, and a fetched moderation
 * link opens the call request screen with that info.
 */
package app.moderation2

import androidx.lifecycle.Observer

import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.VideoModerationEvent
import kg.onoi.smart_sdk.ui.video_moderation.VideoCallRequestActivity
import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity

class ModerationEventObserver<T>(private val activity: VideoModerationInfoActivity) : Observer<T> {
    override fun onChanged(t: T) {
        // Any other event type, or null, matches no branch and is ignored.
        when (val event = t as Event?) {
            is VideoModerationEvent.UpdateModerationScheduleInfo -> {
                activity.showModerationSchedule(moderationScheduleInfo = event.info)
            }
            is VideoModerationEvent.VideoModerationLinkFetched -> {
                VideoCallRequestActivity.start(activity, info = event.info)
            }
        }
    }
}
