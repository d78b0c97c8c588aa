/*
 * Runs the operator video call in a WebView loaded from the URL passed to start, while the view
 * model checks the request's moderation status. The first check is scheduled 5000 ms after the
 * screen opens. Each status goes to VideoCallStatusObserver. checkStatus and endCall are public,
 * so other classes can schedule another check or leave the call. The toolbar's back action is
 * VideoCallBackAction.
 */
package kg.onoi.smart_sdk.ui.video_moderation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.common.ViewModelActivity
import app.moderation2.VideoCallBackAction
import app.moderation2.VideoCallStatusObserver
import app.moderation2.VideoModerationViewModel
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.VideoModerationStatus
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * The video call with the operator, in the conference's web page; polls the request until the
 * call is over.
 */
class VideoCallActivity : ViewModelActivity<VideoModerationViewModel>(
    R.layout.activity_video_call, VideoModerationViewModel::class
) {

    /**
     * Looked up again on each access.
     */
    private val webView: WebView
        get() = findViewById(R.id.wv_call)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.video_moderation_toolbar, VideoCallBackAction(this))
        with(webView) {
            settings.javaScriptEnabled = true
            // Lets the page start audio and video without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
            // A plain WebViewClient keeps the page's navigation inside this WebView instead of
            // handing it to a browser.
            webViewClient = WebViewClient()
            // The camera and microphone were granted to the app before the call was requested.
            webChromeClient = object : WebChromeClient() {
                override fun onPermissionRequest(request: PermissionRequest) {
                    // Every resource the page asks for is granted as requested.
                    request.grant(request.resources)
                }
            }
            // A missing URL loads an empty page.
            loadUrl(intent.getStringExtra(EXTRA_URL) ?: "about:blank")
        }
        viewModel.status.observe(this, VideoCallStatusObserver<VideoModerationStatus>(this))
        checkStatus(5000)
    }

    fun checkStatus(delay: Long) {
        // The delay is in milliseconds. A missing request id is sent as 0.
        viewModel.loadStatusAfterDelay(SdkHelper.sessionId, intent.getIntExtra(EXTRA_REQUEST_ID, 0), delay)
    }

    /** Leaves the conference page and closes the screen. */
    fun endCall() {
        // The blank page unloads the conference, ending its media, before the activity finishes.
        webView.loadUrl("about:blank")
        finish()
    }

    companion object {
        private const val EXTRA_REQUEST_ID = "REQUEST_ID"
        private const val EXTRA_URL = "URL"

        fun start(context: Context, requestId: Int, url: String) {
            context.startActivity(
                Intent(context, VideoCallActivity::class.java)
                    .putExtra(EXTRA_REQUEST_ID, requestId)
                    .putExtra(EXTRA_URL, url)
            )
        }
    }
}
