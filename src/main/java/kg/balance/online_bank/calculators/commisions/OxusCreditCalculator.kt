/*
 * Charges 48 percent a year, prorated over month terms counted as 30 days each and rounded up;
 * other terms cost nothing.
 */
package kg.balance.online_bank.calculators.commisions

import kg.balance.online_bank.models.terms.Term

import kotlin.math.ceil
import kotlin.math.roundToInt

class OxusCreditCalculator : CreditCalculator {
    private val percents: Double = 48.0

    override fun calculateCommission(sum: Int, term: Term): Int {
        if (term is Term.Months) {
            // For 1000 over 3 months: 480 * 90 / 365 is about 118.4, which rounds up to 119.
            return ceil((sum * percents / 100) * ((term.months * 30).toDouble() / 365)).roundToInt()
        }
        return 0
    }

}
