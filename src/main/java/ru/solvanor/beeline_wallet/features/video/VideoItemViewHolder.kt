/*
 * Fills one video row with title, subtitle and formatted length, and loads its preview image with
 * Glide at a fixed 16:9 size.
 */
package ru.solvanor.beeline_wallet.features.video

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.multimedia.VideoMaterial
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class VideoItemViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {
    
    val title: TextView = view.findViewById(R.id.title)
    val subtitle: TextView = view.findViewById(R.id.subtitle)
    val videoLength: TextView = view.findViewById(R.id.videoLength)
    val image: ImageView = view.findViewById(R.id.image)
    
    fun bind(video: VideoMaterial) {
        title.text = video.title
        subtitle.text = video.subtitle
        videoLength.text = video.formattedLength
        
        // Width is the device width minus 32dp. Height keeps 16:9, e.g. 1080 px with 32dp as 96 px
        // gives 984 by 553 after truncation.
        val width = App.dimens.deviceWidth - App.dimens.dpToPx(32F)
        val height = (width * 9.0 / 16).toInt()
        
        Glide.with(image.context)
            .load(video.image)
            .apply(RequestOptions().override(width, height))
            .centerCrop()
            .into(image)
    }
    
}
