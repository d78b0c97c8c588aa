/*
 * Binds each VideoMaterial in items to a VideoItemViewHolder inflated from video_item.
 */
package ru.solvanor.beeline_wallet.features.video

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.multimedia.VideoMaterial

class VideoMaterialsAdapter :
    ClickableRecyclerAdapter<VideoMaterial, VideoItemViewHolder>() {
    
    override fun onBind(holder: VideoItemViewHolder, position: Int) {
        holder.bind(items[position])
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.video_item, parent, false)
        
        // The adapter passes itself as the holder's click listener. Inflating with attachToRoot
        // false lets the RecyclerView attach the row itself.
        return VideoItemViewHolder(view, this)
    }
    
    
}
