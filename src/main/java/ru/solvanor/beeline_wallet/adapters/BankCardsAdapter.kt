/*
 * Renders PaymentCard entries in paybox_card_view_holder rows through CardViewHolder, with
 * ClickableRecyclerAdapter supplying the list, count and click handling.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.CardViewHolder
import ru.solvanor.beeline_wallet.entities.PaymentCard

class BankCardsAdapter: ClickableRecyclerAdapter<PaymentCard, CardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.paybox_card_view_holder, parent, false)
        // Row taps reach the base class onItemClick through this adapter reference.
        return CardViewHolder(v, this)
    }

    override fun onBind(holder: CardViewHolder, position: Int) {
        holder.bind(items[position])
    }

}
