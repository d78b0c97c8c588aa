/*
 * Holds and fills the two text views of one fine row; click handling comes from
 * ClickableViewHolder through the listener passed in.
 */
package ru.solvanor.beeline_wallet.features.carcheck

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.carcheck.CarFine
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class CarFineViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    val carFinItemSum: TextView = view.findViewById(R.id.carFinItemSum)
    val carFinItemPaymentCode: TextView = view.findViewById(R.id.carFinItemPaymentCode)

    fun bind(carFine: CarFine) {
        carFinItemPaymentCode.text = carFine.paymentNumber
        // The sum is shown in its plain toString form, with no formatting.
        carFinItemSum.text = carFine.sum.toString()
    }

}
