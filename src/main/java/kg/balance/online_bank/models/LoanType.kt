/*
 * Two loan kinds; LoanApplication maps type code 0 to CREDIT.
 */
package kg.balance.online_bank.models

enum class LoanType {
    CREDIT_LINE,
    CREDIT
}
