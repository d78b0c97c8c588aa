/*
 * Turns LoyalCard2 items into rows inflated from loyal_card_type_item. The adapter passes itself
 * to each holder as its ClickableHolderListener, so row clicks are handled through the
 * ClickableRecyclerAdapter base, and the base's items list supplies what each row binds.
 */
package ru.solvanor.beeline_wallet.activities.loyalcards

import android.view.LayoutInflater
import android.view.ViewGroup

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.LoyalCard2

class LoyalCardTypeAdapter : ClickableRecyclerAdapter<LoyalCard2, LoyalCardTypeViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoyalCardTypeViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.loyal_card_type_item, parent, false)
        return LoyalCardTypeViewHolder(v, this)
    }

    /**
     * Each item, a LoyalCard2, is handed to the holder's bind as it is.
     */
    override fun onBind(holder: LoyalCardTypeViewHolder, position: Int) = holder.bind(items[position])
}
