/*
 * Lists BalanceMapPoint entries in map_point_item rows through BalanceMapPointViewHolder, with
 * ClickableRecyclerAdapter supplying storage, item count and click dispatch.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.BalanceMapPointViewHolder
import ru.solvanor.beeline_wallet.entities.balanceMaps.BalanceMapPoint

class BalanceMapPointAdapter: ClickableRecyclerAdapter<BalanceMapPoint, BalanceMapPointViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceMapPointViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.map_point_item, parent, false)
        // The adapter itself is the click listener, so a tapped row is resolved to its item in the
        // base class.
        return BalanceMapPointViewHolder(v, this)
    }

    override fun onBind(holder: BalanceMapPointViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
