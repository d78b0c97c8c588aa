/*
 * Supplies fine rows to the results screen by inflating car_fines_item for each holder. The
 * adapter passes itself as the holder's click listener, and onBind fills each row from items at
 * the given position.
 */
package ru.solvanor.beeline_wallet.features.carcheck

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.carcheck.CarFine

class CarFinesAdapter : ClickableRecyclerAdapter<CarFine, CarFineViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarFineViewHolder {
        return CarFineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.car_fines_item, parent, false), this)
    }

    override fun onBind(holder: CarFineViewHolder, position: Int) {
        holder.bind(items[position])
    }

}
