/*
 * Shows a list of video materials: the recycler gets an adapter that reports clicks back to this
 * fragment, and the repository's LiveData fills that adapter. A click logs an event and opens
 * either the YouTube player or the URL player.
 */
package ru.solvanor.beeline_wallet.features.video

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.multimedia.VideoMaterial
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

class VideoFragment : DisposableFragment(R.layout.fragment_video),
OnAdapterItemClickListener<VideoMaterial>
{

    
    private val mRepo = VideoFragmentRepo(disposables)
    
    private lateinit var mVideoRecycler: RecyclerView
    
    private lateinit var mAdapter: VideoMaterialsAdapter
    
    private fun initRepo() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, and
        // each newly created view starts a fresh load.
        mRepo.videos.observe(
            viewLifecycleOwner, { videos ->
                mAdapter.items = videos
                mAdapter.notifyItemsChanged()
            }
        )
        mRepo.loadVideos()
    }
    
    private fun initUI(view: View) {
        mAdapter = VideoMaterialsAdapter()
        mAdapter.listener = this
        mAdapter.progressView = view.findViewById(R.id.progressBar)
        mVideoRecycler = view.findViewById(R.id.videoRecycler)
        
        mVideoRecycler.adapter = mAdapter
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI has to run first, because the observer set up in initRepo writes to the lateinit
        // mAdapter, which throws if read before assignment.
        initUI(view)
        initRepo()
    }
    
    override fun onAdapterItemClick(item: VideoMaterial) {
        App.logEvent("Open_Video", item.title)
        
        if (item.hasYoutubeVideo()) {
            YoutubePlayerActivity.startWithYoutubeId(context!!, item.getYoutubeVideoId())
        } else {
            // Plays the first file's URL; first() throws on an empty files list, and context!!
            // throws if the fragment is not attached.
            VideoPlayerActivity.startWithUrl(context!!, item.files.first().url)
        }
    }
    
}
