/*
 * Adapts the call request screen's back press into a () -> Unit callback.
 */
package app.moderation2

import kg.onoi.smart_sdk.ui.video_moderation.VideoCallRequestActivity

class VideoCallRequestBackAction(val activity: VideoCallRequestActivity) : () -> Unit {
    override fun invoke() {
        activity.onBackPressed()
    }
}
