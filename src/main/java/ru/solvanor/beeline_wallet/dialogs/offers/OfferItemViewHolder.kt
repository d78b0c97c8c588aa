/*
 * Holds one offer row's checkbox, title and link views and forwards their clicks to
 * OnOfferClickListener by adapter position. bind only copies in the selected flag and the offer
 * name.
 */
package ru.solvanor.beeline_wallet.dialogs.offers

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.Offer
import ru.solvanor.beeline_wallet.entities.wrappers.Selectable

class OfferItemViewHolder(listener: OnOfferClickListener, view: View) : RecyclerView.ViewHolder(view) {
    val checkbox: CheckBox = view.findViewById(R.id.checkboxOffer)
    val title: TextView = view.findViewById(R.id.titleOffer)
    val link: View = view.findViewById(R.id.linkOffer)

    init {
        // Title and checkbox both report a checkbox click, so tapping the title toggles too.
        // adapterPosition is read at click time and may be NO_POSITION, which the listener must
        // check.
        title.setOnClickListener { listener.onCheckboxClick(adapterPosition) }
        checkbox.setOnClickListener { listener.onCheckboxClick(adapterPosition) }
        link.setOnClickListener { listener.onClickLink(adapterPosition) }
    }

    fun bind(offer: Selectable<Offer>) {
        checkbox.isChecked = offer.selected
        title.text = offer.item.name
    }
}
