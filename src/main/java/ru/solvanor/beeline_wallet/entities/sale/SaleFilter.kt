/*
 * Pairs a filter option's name with whether it is currently checked.
 */
package ru.solvanor.beeline_wallet.entities.sale

data class SaleFilter (
    var name: String? = null,
    var isChecked: Boolean = false
)
