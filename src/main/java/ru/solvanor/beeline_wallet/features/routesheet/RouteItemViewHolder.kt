/*
 * Shows one route sheet as a list row: bind puts the sheet's reason in the title and its
 * destination address in the subtitle. The options icon passes the row's adapter position to the
 * listener's long-click handler.
 */
package ru.solvanor.beeline_wallet.features.routesheet

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.RouteSheet
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class RouteItemViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
    val title = view.findViewById<TextView>(R.id.itemTitle)
    val subtitle = view.findViewById<TextView>(R.id.itemSubtitle)
    val options = view.findViewById<View>(R.id.optionsIcon)

    init {
        // The options icon opens the same actions as a long click on the item
        options.setOnClickListener {
            listener.onItemLongClick(adapterPosition)
        }
    }

    /**
     * Called each time a row is reused, so both texts are overwritten on every bind.
     */
    fun bind(route: RouteSheet) {
        title.text = route.reason
        subtitle.text = route.destinationAddress
    }
}
