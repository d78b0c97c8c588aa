/*
 * Displays a PaymentCard in a single-line row by writing its formattedPan, and click handling
 * comes from ClickableViewHolder.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.PaymentCard
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class CardViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    private val hash = view.findViewById<TextView>(R.id.bank_card_hash)

    fun bind(card: PaymentCard) {
        // The text is shown as the card supplies it, and this holder adds no formatting of its
        // own.
        this.hash.text = card.formattedPan
    }
}
