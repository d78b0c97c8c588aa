/*
 * Lists video materials and opens a player for the tapped one. onCreate builds the adapter and
 * list before subscribing to the repository and starting the load, so the observer always finds
 * the adapter ready. The repository is created with the activity's disposables.
 */
package ru.solvanor.beeline_wallet.activities.main

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.multimedia.VideoMaterial
import ru.solvanor.beeline_wallet.features.video.VideoFragmentRepo
import ru.solvanor.beeline_wallet.features.video.VideoMaterialsAdapter
import ru.solvanor.beeline_wallet.features.video.VideoPlayerActivity
import ru.solvanor.beeline_wallet.features.video.YoutubePlayerActivity
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

class VideoActivity : ToolbarActivity(), OnAdapterItemClickListener<VideoMaterial> {
    private val repo = VideoFragmentRepo(disposables)

    private lateinit var videoRecycler: RecyclerView
    private lateinit var adapter: VideoMaterialsAdapter

    private fun initRepo() {
        // Each emission replaces the adapter's items with the latest list.
        repo.videos.observe(this, Observer {
            adapter.items = it
            adapter.notifyItemsChanged()
        })
        repo.loadVideos()
    }

    private fun initUI() {
        adapter = VideoMaterialsAdapter()
        adapter.listener = this
        // The shared loading indicator is handed to the adapter.
        adapter.progressView = findViewById(R.id.inc_common_loading_indicator)

        videoRecycler = findViewById(R.id.videoRecycler)
        videoRecycler.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video)
        setTitle(R.string.help)

        initUI()
        initRepo()
    }

    /**
     * Items with a YouTube video open the YouTube player. Others play the first file's URL, so
     * they need a non-empty files list, because first() throws on an empty one.
     */
    override fun onAdapterItemClick(item: VideoMaterial) {
        App.logEvent("Open_Video", item.title)

        if (item.hasYoutubeVideo()) {
            YoutubePlayerActivity.startWithYoutubeId(applicationContext!!, item.getYoutubeVideoId())
        } else {
            VideoPlayerActivity.startWithUrl(applicationContext!!, item.files.first().url)
        }
    }
}
