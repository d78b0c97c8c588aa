/*
 * For each emitted value, shows the missing-permission message in a simple alert on the info
 * screen; the value's content is never read.
 */
package app.moderation2

import io.reactivex.functions.Consumer

import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity

import app.util.showSimpleAlert

class PermissionErrorConsumer<T>(private val activity: VideoModerationInfoActivity) : Consumer<T> {

    override fun accept(t: T) {
        val msg = activity.getString(R.string.missing_permission_message)
        activity.showSimpleAlert(msg)
    }
}
