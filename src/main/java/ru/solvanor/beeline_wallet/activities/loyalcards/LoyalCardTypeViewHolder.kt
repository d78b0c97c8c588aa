/*
 * Shows one loyalty card type in a list row: its name, and its icon, which Glide loads from
 * iconUrl or, when iconUrl is null, the type's defaultImage resource. Views are looked up once
 * when the holder is created, and bind can run many times as rows are reused.
 */
package ru.solvanor.beeline_wallet.activities.loyalcards

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.LoyalCard2
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class LoyalCardTypeViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    val cardName  = view.findViewById<TextView>(R.id.loyalCardTitle)
    val cardType  = view.findViewById<TextView>(R.id.loyalCardType)
    val cardImage = view.findViewById<ImageView>(R.id.loyalCardImage)

    fun bind(cardType: LoyalCard2) {
        cardName.text = cardType.name

        // An image is set in both branches, so a reused row does not keep the picture of the item
        // it showed before.
        if (cardType.iconUrl != null)
            Glide.with(cardImage.context).load(cardType.iconUrl).into(cardImage)

        else cardImage.setImageResource(cardType.defaultImage)
    }

}
