/*
 * Shows a YouTube video in a landscape WebView by loading the embed page for an id passed in the
 * intent. initUI must run before loadVideo, because it fetches the view and configures its
 * settings before any page loads.
 */
package ru.solvanor.beeline_wallet.features.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity

class YoutubePlayerActivity : ToolbarActivity() {
    companion object {
        private const val YOUTUBE_ID = "ID"

        fun startWithYoutubeId(context: Context, youtubeId: String) {
            context.startActivity(Intent(context, YoutubePlayerActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.putExtra(YOUTUBE_ID, youtubeId))
        }
    }

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    private fun initUI() {
        webView = findViewById(R.id.webView)
        val webSettings = webView.settings
        // JavaScript and DOM storage are enabled for the embedded player page.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // Lifting the user-gesture requirement lets the autoplay=1 parameter start playback
        // without a tap.
        webSettings.mediaPlaybackRequiresUserGesture = false
        webView.webChromeClient = WebChromeClient()
        webView.setPadding(0,0,0,0)
    }

    private fun loadVideo() {
        // Without the id extra the screen closes at once; with it, an id such as abc yields the
        // URL ending in embed/abc?autoplay=1.
        if (intent.hasExtra(YOUTUBE_ID)) {
            val id = intent.getStringExtra(YOUTUBE_ID)
            webView.loadUrl("https://www.youtube.com/embed/$id?autoplay=1")
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_youtube_player)
        initUI()
        loadVideo()
    }
}
