/*
 * Charges no fee on any loan; monthly payments come from the interface default.
 */
package kg.balance.online_bank.calculators.commisions

import kg.balance.online_bank.models.terms.Term

class PMFKCreditCalculator : CreditCalculator {
    override fun calculateCommission(sum: Int, term: Term): Int = 0
}
