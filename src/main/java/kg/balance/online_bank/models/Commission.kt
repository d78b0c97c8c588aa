/*
 * Closed set of commission kinds; the annual variant also carries a rate.
 */
package kg.balance.online_bank.models

sealed class Commission(val commission: Int) {
    class OneTimeCommission(commission: Int) : Commission(commission)
    class AnnualRateCommission(val rate: Int, commission: Int) : Commission(commission)
}
