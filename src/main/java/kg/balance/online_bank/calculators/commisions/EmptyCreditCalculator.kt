/*
 * Charges no fee for any sum or term, keeping only the inherited monthly payment.
 */
package kg.balance.online_bank.calculators.commisions

import kg.balance.online_bank.models.terms.Term

class EmptyCreditCalculator : CreditCalculator {
    override fun calculateCommission(sum: Int, term: Term): Int {
        return 0
    }
}
