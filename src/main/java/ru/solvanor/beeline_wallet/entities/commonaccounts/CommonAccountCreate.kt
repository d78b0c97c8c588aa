/*
 * Carries the name, description and per-member amount for creating a shared account.
 */
package ru.solvanor.beeline_wallet.entities.commonaccounts

data class CommonAccountCreate(
    val name: String,
    val description: String,
    val amountFromOne: Int
)
