/*
 * Charges a fee only on day-based terms. A sum of exactly 500 uses a fixed table, other sums pay a
 * share of the sum by term length, and every other term pays zero.
 */
package kg.balance.online_bank.calculators.commisions

import kg.balance.online_bank.models.terms.Term

import kotlin.math.roundToInt

class AbnCreditCalculator : CreditCalculator {

    override fun calculateCommission(sum: Int, term: Term): Int {
        return if (term is Term.Days) {
            if (sum == 500) {
                when (term.days) {
                    7 -> 30
                    15 -> 50
                    30 -> 70
                    else -> 0
                }
            } else when (term.days) {
                7 -> sum / 20
                // Integer division runs first: 1000 gives 50, and 50 times 1.4 is 70.
                15 -> (sum / 20 * 1.4).roundToInt()
                30 -> (sum / 20 * 1.8).roundToInt()
                // For 3000 the fee is 300 + 10 = 310; sums below 2000 reduce it.
                45 -> sum / 10 + (sum - 2000) / 100
                60 -> sum / 10 + (sum - 1000) / 50

                else -> 0
            }
        } else 0
    }
}
