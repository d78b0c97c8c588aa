/*
 * Charges a fee only on 15, 30 or 60 day terms and zero otherwise.
 */
package kg.balance.online_bank.calculators.commisions

import kg.balance.online_bank.models.terms.Term

class IncomCreditCalculator : CreditCalculator {

    // Комиссия: 5% за 15 дней, 6% за 30 дней, 10% за 60 дней от суммы.

    override fun calculateCommission(sum: Int, term: Term): Int {
        return if (term is Term.Days) {
            when (term.days) {
                // Dividing by 100 first drops the remainder, so 1099 gives 10 * 5 = 50.
                15 -> sum / 100 * 5
                30 -> sum / 100 * 6
                60 -> sum / 100 * 10
                else -> 0
            }
        } else 0
    }
}
