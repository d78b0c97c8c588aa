/*
 * Shows when operators take video calls for the current session and lets the user ask for one once
 * the schedule allows it. onCreate wires the toolbar, the two buttons and an observer of the view
 * model's events, each given this activity, and then asks the view model for the schedule.
 * showModerationSchedule fills in the text and sets whether the call button works.
 * requestVideoCall asks for the runtime permissions and hands the answer to the granted and error
 * consumers.
 */
package kg.onoi.smart_sdk.ui.video_moderation

import android.Manifest
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.common.ViewModelActivity
import app.moderation2.InfoBackAction
import app.moderation2.ModerationEventObserver
import app.moderation2.PermissionErrorConsumer
import app.moderation2.PermissionGrantedConsumer
import app.moderation2.VideoModerationActionListener
import app.moderation2.VideoModerationCloseListener
import app.moderation2.VideoModerationViewModel
import com.tbruyelle.rxpermissions2.RxPermissions
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.ModerationSchedule
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * The registration waits for a video call with an operator: shows when operators work and lets
 * the user ask for a call.
 */
class VideoModerationInfoActivity : ViewModelActivity<VideoModerationViewModel>(
    R.layout.activity_video_moderation_info, VideoModerationViewModel::class
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.video_moderation_toolbar, InfoBackAction(this))
        with(findViewById<Button>(R.id.btn_action)) {
            // Stays disabled until a schedule with isAvailable true arrives, so no call is asked
            // for before the schedule is known.
            isEnabled = false
            setOnClickListener(VideoModerationActionListener(this@VideoModerationInfoActivity))
        }
        findViewById<Button>(R.id.btn_close).setOnClickListener(VideoModerationCloseListener(this))
        viewModel.events.observe(this, ModerationEventObserver<Event>(this))
        viewModel.loadModerationSchedule(SdkHelper.sessionId)
    }

    /**
     * Each schedule received overrides the button state, so a later unavailable schedule disables
     * it again.
     */
    fun showModerationSchedule(moderationScheduleInfo: ModerationSchedule) {
        findViewById<TextView>(R.id.tv_schedule).text = moderationScheduleInfo.schedule
        findViewById<Button>(R.id.btn_action).isEnabled = moderationScheduleInfo.isAvailable
    }

    companion object {
        /** A call needs the camera and the microphone. */
        @JvmStatic
        fun requestVideoCall(activity: VideoModerationInfoActivity) {
            // RxPermissions emits true only when every listed permission is granted and false
            // otherwise; an error goes to the second consumer.
            RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(PermissionGrantedConsumer<Boolean>(activity), PermissionErrorConsumer<Throwable>(activity))
        }
    }
}
