/*
 * Shows a waiting screen for a video call the user has already asked for, and starts polling that
 * request's status as soon as the screen is made. The request travels in the start intent: start
 * writes its id and conference address as extras, and requestInfo reads them back on every call.
 * Status updates go to an observer that holds this activity. Back presses on the toolbar or the
 * button go to action objects that are also given the activity. showModerationResult and
 * checkStatus are the public ways to switch the screen to its no-operator state and to poll again.
 */
package kg.onoi.smart_sdk.ui.video_moderation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.common.ViewModelActivity
import app.moderation2.VideoCallBackListener
import app.moderation2.VideoCallRequestBackAction
import app.moderation2.VideoCallRequestStatusObserver
import app.moderation2.VideoModerationViewModel
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.VideoModerationResponse
import kg.onoi.smart_sdk.models.VideoModerationStatus
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * A video call has been asked for: waits, polling its status, until an operator books it.
 */
class VideoCallRequestActivity : ViewModelActivity<VideoModerationViewModel>(
    R.layout.activity_video_call_request, VideoModerationViewModel::class
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.video_moderation_toolbar, VideoCallRequestBackAction(this))
        findViewById<TextView>(R.id.tv_status).setText(R.string.video_call_waiting)
        findViewById<Button>(R.id.btn_back).setOnClickListener(VideoCallBackListener(this))
        viewModel.status.observe(this, VideoCallRequestStatusObserver<VideoModerationStatus>(this))
        // Polls once right away; every further poll from this class goes through another
        // checkStatus call.
        checkStatus(0)
    }

    /** The request this screen waits on, from the start intent. */
    fun requestInfo() = VideoModerationResponse(
        intent.getIntExtra(EXTRA_REQUEST_ID, 0),
        intent.getStringExtra(EXTRA_URL)
    )

    /** The server's answer to the request, which carries the conference link. */
    fun moderationResponse() = requestInfo()

    /**
     * Reads the session id at the time of the call, and the request id from the intent, which is 0
     * when the extra is missing.
     */
    fun checkStatus(delay: Long) {
        viewModel.loadStatusAfterDelay(SdkHelper.sessionId, requestInfo().requestId, delay)
    }

    /** No operator took the call. */
    fun showModerationResult() {
        findViewById<TextView>(R.id.tv_status).setText(R.string.video_call_operator_not_found)
        findViewById<Button>(R.id.btn_back).setText(R.string.close)
    }

    companion object {
        private const val EXTRA_REQUEST_ID = "REQUEST_ID"
        private const val EXTRA_URL = "URL"

        /**
         * No new-task flag is added, so the context should be an Activity.
         */
        fun start(context: Context, info: VideoModerationResponse) {
            context.startActivity(
                Intent(context, VideoCallRequestActivity::class.java)
                    .putExtra(EXTRA_REQUEST_ID, info.requestId)
                    .putExtra(EXTRA_URL, info.videoConferenceUrl)
            )
        }
    }
}
