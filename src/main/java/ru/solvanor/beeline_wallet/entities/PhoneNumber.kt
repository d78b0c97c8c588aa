package ru.solvanor.beeline_wallet.entities

/**
 * Named phone entry; being a data class, selected is part of equality.
 */
data class PhoneNumber(val name: String, val number: String, var selected: Boolean = false)
