/*
 * Charges 2.3 percent of the sum for any term.
 */
package kg.balance.online_bank.calculators.commisions

import kg.balance.online_bank.models.terms.Term

import kotlin.math.roundToInt

class FinkaCreditCalculator : CreditCalculator {

    override fun calculateCommission(sum: Int, term: Term): Int {
        // Only whole hundreds count: 1050 becomes 10, and 10 times 2.3 is 23.
        return (sum / 100 * 2.3).roundToInt()
    }

}
