/*
 * Drives the call request screen from moderation statuses: a booked call opens the video call
 * screen and closes this one, a not-found result shows the outcome, and any other value, null
 * included, schedules another status check.
 */
package app.moderation2

import androidx.lifecycle.Observer

import kg.onoi.smart_sdk.models.VideoModerationStatus
import kg.onoi.smart_sdk.ui.video_moderation.VideoCallActivity
import kg.onoi.smart_sdk.ui.video_moderation.VideoCallRequestActivity

class VideoCallRequestStatusObserver<T>(private val activity: VideoCallRequestActivity) : Observer<T> {

    override fun onChanged(t: T) {
        when (t as VideoModerationStatus?) {
            VideoModerationStatus.CALL_BOOKED -> {
                val url = activity.moderationResponse().videoConferenceUrl
                // Without a conference URL, the booked status ends here and no further check is
                // scheduled.
                if (url != null) {
                    VideoCallActivity.start(activity, activity.requestInfo().requestId, url)
                    activity.finish()
                }
            }
            VideoModerationStatus.PATRIOT_NOT_FOUND -> {
                activity.showModerationResult()
            }
            else -> {
                // No usable status yet: ask again in five seconds
                activity.checkStatus(5000)
            }
        }
    }
}
