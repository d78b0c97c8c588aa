/*
 * Groups days, sum and commission, with type defaulting to 1 when omitted.
 */
package kg.balance.online_bank.models

data class RequestApplication(
        val days: Int,
        val sum: Int,
        val commission: Int,
        val type: Int = 1
)
