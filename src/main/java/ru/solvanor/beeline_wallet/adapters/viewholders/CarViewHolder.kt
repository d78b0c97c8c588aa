/*
 * Shows a SavedCar's name and number in a row with two click targets: the row itself goes to the
 * inherited listener, and the options icon goes to the separate optionsListener.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener

class CarViewHolder(view: View, listener: ClickableHolderListener, val optionsListener: OnItemClickListener) : ClickableViewHolder(view, listener) {

    var carName: TextView = view.findViewById(R.id.car_item__name)
    var carNumber: TextView = view.findViewById(R.id.car_item__number)
    var optionsIcon: View = view.findViewById(R.id.optionsIcon)

    init {
        optionsIcon.setOnClickListener {
            // adapterPosition is read at click time rather than bind time, so the index matches
            // the row's current place in the adapter.
            optionsListener.onItemClick(adapterPosition)
        }
    }

    fun bind(car: SavedCar) {
        carName.text = car.name
        carNumber.text = car.number
    }

}
