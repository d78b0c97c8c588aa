/*
 * Shows route sheets in a RecyclerView list. It inflates route_sheet_item for each row and lets
 * RouteItemViewHolder fill the row from the item at that position.
 */
package ru.solvanor.beeline_wallet.features.routesheet

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.RouteSheet

class RoutesAdapter : ClickableRecyclerAdapter<RouteSheet, RouteItemViewHolder>() {
    override fun onBind(holder: RouteItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RouteItemViewHolder {
        val routeView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.route_sheet_item, parent, false)

        // The holder receives this adapter along with the inflated row view.
        return RouteItemViewHolder(routeView, this)
    }
}
