/*
 * Feeds ownership periods to the row holder, numbering them in descending order and highlighting
 * only the first row. The adapter itself is passed in as each holder's click listener.
 */
package ru.solvanor.beeline_wallet.features.carcheck

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.carcheck.CarOwnershipPeriod

class CarOwnershipPeriodsAdapter :
    ClickableRecyclerAdapter<CarOwnershipPeriod, CarOwnershipPeriodViewHolder>() {

    override fun onBind(holder: CarOwnershipPeriodViewHolder, position: Int) {
        // The counter counts down from the list size. With three items, positions 0, 1 and 2 show
        // 3, 2 and 1, and only position 0 gets bold period text.
        holder.bind(items.size - position, items[position], position == 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarOwnershipPeriodViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.car_ownership_period_item, parent, false)
        return CarOwnershipPeriodViewHolder(view, this)
    }
}
