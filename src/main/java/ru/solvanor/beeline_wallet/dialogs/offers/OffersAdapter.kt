/*
 * RecyclerView adapter over selectable offers. It inflates offer_item rows, gives each holder the
 * shared listener and binds rows by position. offers is a var; anyone replacing it must notify the
 * adapter themselves.
 */
package ru.solvanor.beeline_wallet.dialogs.offers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.Offer
import ru.solvanor.beeline_wallet.entities.wrappers.Selectable

class OffersAdapter(val listener: OnOfferClickListener, var offers: List<Selectable<Offer>>) : RecyclerView.Adapter<OfferItemViewHolder>() {
    override fun getItemCount(): Int = offers.size

    override fun onBindViewHolder(holder: OfferItemViewHolder, position: Int) {
        holder.bind(offers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.offer_item, parent, false)
        return OfferItemViewHolder(listener, view)
    }
}
