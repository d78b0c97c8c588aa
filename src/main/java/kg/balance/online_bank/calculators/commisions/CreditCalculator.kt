/*
 * Contract for lender fee calculators; the default monthly payment spreads the sum evenly over the
 * term in months and rounds up.
 */
package kg.balance.online_bank.calculators.commisions

import kg.balance.online_bank.models.terms.Term

import kotlin.math.ceil
import kotlin.math.roundToInt

interface CreditCalculator {
    fun calculateCommission(sum: Int, term: Term): Int

    fun calculateMonthlyPayment(sum: Int, term: Term): Int {
        // Days are rounded up to whole months, so 45 days counts as 2 and a sum of 1000 gives 500.
        return when (term) {
            is Term.Years -> ceil(sum / (term.years.toDouble() * 12)).roundToInt()
            is Term.Months -> ceil(sum / term.months.toDouble()).roundToInt()
            is Term.Days -> ceil(sum / ceil(term.days.toDouble() / 30)).roundToInt()
        }
    }

}
