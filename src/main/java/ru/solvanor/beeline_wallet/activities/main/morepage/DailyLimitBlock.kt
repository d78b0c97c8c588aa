/*
 * Shows the daily payment-count limit as a "used/allowed" label in a block that stays hidden until
 * show finds a matching limit.
 */
package ru.solvanor.beeline_wallet.activities.main.morepage

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.user.AccountLimit
import ru.solvanor.beeline_wallet.entities.user.LimitPeriod
import ru.solvanor.beeline_wallet.entities.user.LimitType

class DailyLimitBlock(view: View) {

    private val block: View = view.findViewById(R.id.notIdentifiedBlock)
    private val usageLabel: TextView = view.findViewById(R.id.perDayTransactionsLimit)

    /**
     * Starts hidden, so the block only appears once show gets a suitable limit.
     */
    init {
        hide()
    }

    fun hide() {
        block.visibility = View.GONE
    }

    fun setOnClickListener(listener: (View) -> Unit) {
        block.setOnClickListener { listener(it) }
    }

    @SuppressLint("SetTextI18n")
    fun show(limits: List<AccountLimit>) {
        // Only the first limit with type ON_PAYMENT_COUNT and period DAY counts, and an empty list
        // hides the block.
        val limit = limits.find {
            it.type == LimitType.ON_PAYMENT_COUNT && it.period == LimitPeriod.DAY
        }
        if (limit != null) {
            // Both numbers are truncated, not rounded: usage 2.7 of amount 5.0 shows as "2/5".
            usageLabel.text = limit.usage.toInt().toString() + "/" + limit.amount.toInt().toString()
            block.visibility = View.VISIBLE
        } else {
            hide()
        }
    }
}
