/*
 * Binds a list row for an offer like CvmOfferViewHolder does, and for offers of type "Tariff" it
 * also shows the fee price and the period text. For every other type the fee views are hidden.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.cvm

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class CvmOfferViewHolderCashBack (view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {
    val title = view.findViewById<TextView>(R.id.cvmOfferItemTitle)
    val subtitle = view.findViewById<TextView>(R.id.cvmOfferItemSubtitle)

    val feePrice = view.findViewById<TextView>(R.id.cvmDialogFeePrice)
    val feePeriod = view.findViewById<TextView>(R.id.cvmDialogFeePeriod)

    fun bind(offer: CvmOffer) {
        title.text = offer.title
        subtitle.text = offer.subtitle

        // Visibility is set in both branches, so a row bound to a different offer earlier never
        // keeps the wrong fee views.
        if (offer.type == "Tariff") {
            feePrice.visibility = View.VISIBLE
            feePeriod.visibility = View.VISIBLE

            // A "Tariff" offer must carry a fee, or the non-null assertion throws
            // NullPointerException.
            offer.fee!!.also {
                feePrice.text = it.price.toString()
                feePeriod.text = feePeriod.context.getString(R.string.som_per_period_s, it.period)
            }
        } else {
            feePrice.visibility = View.GONE
            feePeriod.visibility = View.GONE
        }
    }
}
