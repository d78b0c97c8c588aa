/*
 * Handles a Boolean permission result by requesting a video moderation link for the current
 * session.
 */
package app.moderation2

import io.reactivex.functions.Consumer

import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity
import kg.onoi.smart_sdk.utils.SdkHelper

class PermissionGrantedConsumer<T>(private val activity: VideoModerationInfoActivity) : Consumer<T> {

    override fun accept(t: T) {
        // On false nothing is requested.
        if (t as Boolean) {
            val sessionId = SdkHelper.getSessionId()
            activity.viewModel.loadVideoModerationLink(sessionId = sessionId)
        }
    }
}
