/*
 * Plays the video at a URL from the launching intent in a landscape ExoPlayer view, and closes
 * when the video ends. onCreate builds the media source once. The player is then created and
 * released by lifecycle callbacks: between onStart and onStop on API 24 and up, and between
 * onResume and onPause below that. releasePlayer saves the window and position into fields that
 * the next initializePlayer seeks to, so playback resumes where it stopped.
 */
package ru.solvanor.beeline_wallet.features.video

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity

class VideoPlayerActivity : ToolbarActivity() {
    companion object {
        private const val URL = "URL"

        /**
         * The new-task flag allows starting this from a Context that is not an Activity; the URL
         * travels as a string extra that loadAndPlayVideo reads back.
         */
        fun startWithUrl(context: Context, url: String) {
            context.startActivity(Intent(context, VideoPlayerActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.putExtra(URL, url))
        }
    }

    /**
     * Null whenever no player exists; onResume relies on that null to decide whether to build one.
     */
    private var player: SimpleExoPlayer? = null
    private lateinit var videoView: PlayerView
    /**
     * Resume point kept across release and re-creation; starting at zero means the first playback
     * begins at the start of the first window.
     */
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0
    private lateinit var mediaSource: MediaSource
    private lateinit var progress: View

    private fun buildMediaSource(uri: Uri): MediaSource {
        // The second argument is the user agent sent with HTTP requests; the progressive source
        // plays a single media file.
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            "Android"
        )
        return ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
    }

    private fun initUI() {
        progress = this.findViewById(R.id.progress)
        videoView = this.findViewById(R.id.videoView)
    }

    private fun initializePlayer(mediaSource: MediaSource) {
        progress.visibility = View.VISIBLE
        
        player = SimpleExoPlayer.Builder(this).build()
        videoView.player = player
        player?.playWhenReady = true
        // The seek comes before prepare, and prepare is told not to reset position or state, so
        // the saved window and position are kept and a re-created player resumes there.
        player?.seekTo(currentWindow, playbackPosition)
        player?.prepare(mediaSource, false, false)
        player?.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            }

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            override fun onSeekProcessed() {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Reaching the end of the media closes the screen instead of leaving the last
                // frame on show.
                if (playbackState == Player.STATE_ENDED) this@VideoPlayerActivity.finish()
            }

            override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {

            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onPlayerError(error: ExoPlaybackException) {

            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // The progress view is visible whenever the player is not actually playing, so
                // both buffering and pauses show it, and it hides once playback runs.
                progress.run { visibility = if (isPlaying) View.GONE else View.VISIBLE }
            }
        })
    }

    private fun loadAndPlayVideo() {
        if (intent.hasExtra(URL)) {
            val url = Uri.parse(intent.getStringExtra(URL))
            mediaSource = buildMediaSource(url)
        } else {
            finish()
        }
    }

    private fun releasePlayer() {
        player?.run {
            // Read before release, after which the player no longer holds them; the next
            // initializePlayer seeks to these values.
            playbackPosition = currentPosition
            currentWindow = currentWindowIndex

            release()
            player = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_video_player)
        initUI()
        loadAndPlayVideo()
    }

    override fun onStart() {
        super.onStart()
        
        if (Util.SDK_INT >= 24) {
            initializePlayer(mediaSource)
        }
    }

    override fun onResume() {
        super.onResume()
        
        // From API 24 onStart has already built the player, so the null check skips a duplicate;
        // below 24 a player is built on every resume.
        if (Util.SDK_INT < 24 || player == null) {
            initializePlayer(mediaSource)
        }
    }

    override fun onPause() {
        super.onPause()
        
        // Below 24 release follows pause, mirroring creation in onResume; from 24 on it waits for
        // onStop, so a paused but still visible window keeps playing.
        if (Util.SDK_INT < 24) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        
        if (Util.SDK_INT >= 24) {
            releasePlayer()
        }
    }
}
