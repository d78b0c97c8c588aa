/*
 * Lists GoogleMapPoint entries in map_point_item rows, the same layout BalanceMapPointAdapter
 * inflates, binding them through GoogleMapPointViewHolder, while ClickableRecyclerAdapter provides
 * the items, count and click handling.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.GoogleMapPointViewHolder
import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPoint

class GoogleMapPointAdapter: ClickableRecyclerAdapter<GoogleMapPoint, GoogleMapPointViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoogleMapPointViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.map_point_item, parent, false)
        // The holder reports taps to this adapter, which maps them to items in the base class.
        return GoogleMapPointViewHolder(v, this)
    }

    override fun onBind(holder: GoogleMapPointViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
