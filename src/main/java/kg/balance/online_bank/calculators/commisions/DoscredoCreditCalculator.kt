/*
 * Charges a tenth of the sum for any term, truncated by integer division.
 */
package kg.balance.online_bank.calculators.commisions

import kg.balance.online_bank.models.terms.Term

class DoscredoCreditCalculator : CreditCalculator {

    override fun calculateCommission(sum: Int, term: Term): Int {
        return sum / 10
    }
}
