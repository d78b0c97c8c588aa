/*
 * Lists LoyalCard2 cards, marking at most one as selected by comparing each row's position with
 * selectedCard.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.adapters.viewholders.LoyalCardViewHolder
import ru.solvanor.beeline_wallet.entities.LoyalCard2

class LoyalCardsAdapter : ClickableRecyclerAdapter<LoyalCard2, ClickableViewHolder>() {

    /**
     * Position of the highlighted card; the NO_POSITION default means no card is shown as
     * selected.
     */
    var selectedCard = RecyclerView.NO_POSITION

    /**
     * The cast holds because onCreateViewHolder only creates LoyalCardViewHolder, while the
     * declared holder type is ClickableViewHolder.
     */
    override fun onBind(holder: ClickableViewHolder, position: Int) {
        (holder as LoyalCardViewHolder).bind(items[position], position == selectedCard)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClickableViewHolder {
        return LoyalCardViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.loyal_card_item, parent, false),
            this
        )
    }
}
