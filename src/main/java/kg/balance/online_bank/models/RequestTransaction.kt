/*
 * Carries the same days, sum and commission fields as RequestApplication, without type.
 */
package kg.balance.online_bank.models

data class RequestTransaction(
        val days: Int,
        val sum: Int,
        val commission: Int
)
