/*
 * Shows SavedCar entries, each in a CarViewHolder that gets this adapter as its row click listener
 * and optionsListener as a second listener, kept apart from the row click.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.CarViewHolder
import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener

/**
 * optionsListener is passed unchanged to every CarViewHolder created in onCreateViewHolder.
 */
class MyCarsAdapter(val optionsListener: OnItemClickListener) : ClickableRecyclerAdapter<SavedCar, CarViewHolder>() {
    override fun onBind(holder: CarViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarViewHolder {
        return CarViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.car_view_holder, parent, false), this, optionsListener)
    }

}
