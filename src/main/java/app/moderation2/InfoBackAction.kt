/*
 * Adapts the info screen's back press into a () -> Unit callback.
 */
package app.moderation2

import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity

class InfoBackAction(private val activity: VideoModerationInfoActivity) : () -> Unit {
    override fun invoke() {
        activity.onBackPressed()
    }
}
