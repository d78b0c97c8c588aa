/*
 * Wraps a list of phone numbers as a single object.
 */
package ru.solvanor.beeline_wallet.entities.commonaccounts

data class CommonAccountNumbers(
    var phones: List<String>
)
