/*
 * Watches statuses during a video call: a call-successful or not-found result ends the call and
 * opens the registration status screen, while any other value, null included, triggers another
 * check.
 */
package app.moderation2

import androidx.lifecycle.Observer

import kg.onoi.smart_sdk.models.VideoModerationStatus
import kg.onoi.smart_sdk.ui.registration_complete.RegistrationStatusActivity
import kg.onoi.smart_sdk.ui.video_moderation.VideoCallActivity

class VideoCallStatusObserver<T>(private val activity: VideoCallActivity) : Observer<T> {

    override fun onChanged(t: T) {
        when (t as VideoModerationStatus?) {
            VideoModerationStatus.PATRIOT_NOT_FOUND,
            VideoModerationStatus.CALL_SUCCESSFUL -> {
                activity.endCall()
                RegistrationStatusActivity.start(activity)
            }
            else -> {
                // No final status yet: ask again in five seconds
                activity.checkStatus(5000)
            }
        }
    }
}
