/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package kg.balance.online_bank.models.exception

class CreditException(
    message: String
): RuntimeException(message)
