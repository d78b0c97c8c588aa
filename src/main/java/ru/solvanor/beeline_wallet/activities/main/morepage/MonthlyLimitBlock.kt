/*
 * Shows the monthly payment-amount limit as a turnover label, a ceiling label and a progress bar
 * of the percent used. The block is hidden until show receives a limit with type ON_PAYMENTS and
 * period MONTH.
 */
package ru.solvanor.beeline_wallet.activities.main.morepage

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.user.AccountLimit
import ru.solvanor.beeline_wallet.entities.user.LimitPeriod
import ru.solvanor.beeline_wallet.entities.user.LimitType
import kotlin.math.ceil
import kotlin.math.roundToInt

class MonthlyLimitBlock(view: View) {

    private val block: View = view.findViewById(R.id.userMonthLimitBlock)
    private val progress: ProgressBar = view.findViewById(R.id.monthLimitProgress)
    private val limitLabel: TextView = view.findViewById(R.id.monthLimit)
    private val usageLabel: TextView = view.findViewById(R.id.monthLimitUsage)

    /**
     * Starts hidden until show finds a matching limit.
     */
    init {
        hide()
    }

    fun hide() {
        block.visibility = View.GONE
    }

    fun show(limits: List<AccountLimit>) {
        val limit = limits.find {
            it.type == LimitType.ON_PAYMENTS && it.period == LimitPeriod.MONTH
        }
        if (limit != null) {
            // Labels round to the nearest whole number, unlike the truncating daily block, so
            // usage 99.5 shows as 100.
            usageLabel.text = usageLabel.context.getString(R.string.monthly_turnover_d, limit.usage.roundToInt())
            limitLabel.text = limitLabel.context.getString(R.string.up_to_d_c, limit.amount.roundToInt())
            // Avoids dividing by zero: a zero or negative amount gives an empty bar.
            if (limit.amount > 0) {
                // The percent is rounded up, so usage 1 of amount 3 gives 33.3 and then 34. Usage
                // above the amount yields a value over 100.
                progress.progress = (ceil(limit.usage / limit.amount * 100.0)).roundToInt()
            } else {
                progress.progress = 0
            }
            block.visibility = View.VISIBLE
        } else {
            hide()
        }
    }
}
