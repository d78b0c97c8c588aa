/*
 * Binds an offer's title and subtitle into a list row. Click handling comes from
 * ClickableViewHolder, which receives the view and the listener.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.cvm

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class CvmOfferViewHolder (view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
    val title = view.findViewById<TextView>(R.id.cvmOfferItemTitle)
    val subtitle = view.findViewById<TextView>(R.id.cvmOfferItemSubtitle)

    fun bind(offer: CvmOffer) {
        title.text = offer.title
        subtitle.text = offer.subtitle
    }
}
