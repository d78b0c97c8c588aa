/*
 * Renders one row of a car ownership history: a two-digit counter and a date range whose open end
 * falls back to a localized "until today" string, with the period text optionally shown in bold.
 */
package ru.solvanor.beeline_wallet.features.carcheck

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.carcheck.CarOwnershipPeriod
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class CarOwnershipPeriodViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {
    val carOwnershipCounterLabel: TextView = view.findViewById(R.id.carOwnershipCounter)
    val carOwnershipPeriodLabel: TextView = view.findViewById(R.id.carOwnershipPeriod)

    /**
     * A blank dateTo marks an ongoing period, so the text becomes the start date, a dash, and then
     * the until_today string.
     */
    private fun formatPeriod(period: CarOwnershipPeriod) =
        "${period.dateFrom} - ${period.dateTo.ifBlank {
            carOwnershipCounterLabel.context.getString(
                R.string.until_today
            )
        }}"

    /**
     * Pads single-digit counters so the rows line up: 7 becomes "07", while 10 and above are shown
     * unchanged.
     */
    private fun leadZero(position: Int): String =
        if (position < 10) "0${position}" else "$position"

    fun bind(position: Int, carOwnershipPeriod: CarOwnershipPeriod, bold: Boolean) {
        carOwnershipCounterLabel.text = leadZero(position)
        carOwnershipPeriodLabel.text = formatPeriod(carOwnershipPeriod)
        // Both branches set the typeface because holders are recycled. Without the NORMAL reset, a
        // row reused from a bold position would stay bold.
        if (bold)
            carOwnershipPeriodLabel.setTypeface(null, Typeface.BOLD)
        else
            carOwnershipPeriodLabel.setTypeface(null, Typeface.NORMAL)
    }
}
