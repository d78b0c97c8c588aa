/*
 * Base for list holders whose whole item view is clickable: it attaches click and long-click
 * handlers that pass the holder's adapter position to the listener.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

abstract class ClickableViewHolder(view: View, val listener: ClickableHolderListener) : RecyclerView.ViewHolder(view) {

    init {
        view.setOnClickListener { listener.onItemClick(adapterPosition) }
        // The listener's return value becomes the long-click result, which decides whether the
        // press is consumed.
        view.setOnLongClickListener { listener.onItemLongClick(adapterPosition) }

    }
}
