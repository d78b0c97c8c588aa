/*
 * Groups four nullable loan limits and rates, and is Serializable for Java serialization.
 */
package kg.balance.online_bank.models

import java.io.Serializable

data class FinanceCondition(
        val maxApplicationSum: Float?,
        val maxTransactionDuration: Int?,
        val loanPercent: Int?,
        val additionalDocSum: Int?
) : Serializable
