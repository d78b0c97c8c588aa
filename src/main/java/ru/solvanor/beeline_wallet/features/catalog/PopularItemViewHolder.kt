/*
 * Holds one popular service tile, which shows only the service's image and reports clicks by
 * adapter position to the listener.
 */
package ru.solvanor.beeline_wallet.features.catalog

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class PopularItemViewHolder(itemView: View, listener: ClickableHolderListener) : ClickableViewHolder(itemView, listener) {
    val imageView: ImageView

    init {
        // The adapter position is read when the click happens, not when the holder is bound, so it
        // follows later moves of the item.
        itemView.setOnClickListener { listener.onItemClick(adapterPosition) }
        imageView = itemView.findViewById<View>(R.id.imagePopularList) as ImageView
    }

    fun bind(popular: Service) {
        // Glide ties the image request to the item view's context and loads the image into this
        // view.
        Glide.with(itemView.context).load(popular.image).into(imageView)
    }
}
