/*
 * Adapts the video call screen's back press into a () -> Unit callback.
 */
package app.moderation2

import kg.onoi.smart_sdk.ui.video_moderation.VideoCallActivity

class VideoCallBackAction(private val activity: VideoCallActivity) : () -> Unit {
    override fun invoke() {
        activity.onBackPressed()
    }
}
