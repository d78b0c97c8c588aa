/*
 * Shows one row of the background picker: it loads the row's thumbnail with Glide and shows a
 * checkmark when the row is the saved background. Clicks are handled through the listener given to
 * ClickableViewHolder.
 */
package ru.solvanor.beeline_wallet.features.settings.bg

import android.os.Build
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.BackgroundImage
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class BackgroundItemViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {

    val container = itemView.findViewById<View>(R.id.backgroundItemContainer)
    val image = itemView.findViewById<ImageView>(R.id.backgroundItemImage)
    val checkmark = itemView.findViewById<View>(R.id.backgroundItemCheckmark)

    fun bind(bg: BackgroundImage, saved: Boolean) {
        // Outline clipping exists only from API 21, so older devices show the container without
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            container.clipToOutline = true

        Glide.with(image).load(bg.thumbnail).into(image)

        // The adapter computes saved, so only the stored background gets the checkmark, not the
        // one being previewed.
        checkmark.setVisible(saved)
    }

}
