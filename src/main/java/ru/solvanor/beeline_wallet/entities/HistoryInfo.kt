/*
 * Holds one payment history entry as a mutable, serializable bean. The transfer amount and the
 * commission are stored separately, and their sum is computed again on each read of totalAmount.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType

class HistoryInfo : ProviderDependentObject(), Serializable {
    var comment: String? = null
    var serviceId: Int? = null
    var id: Int = 0
    var account: String? = null
    /** Сумма перевода */
    var amount: Double = 0.toDouble()
    /** Сумма комиссии */
    var commission: Double = 0.toDouble()
    /** Сумма перевода с учетом комиссии */
    val totalAmount: Double get() = amount + commission
    /** Название поставщика услуг */
    var serviceName: String = ""
    var paymentMethod: AccountType? = null
    var createdDate: String? = null
    var destination: String = ""
    var bill: String = ""
    /**
     * Nullable, unlike amount and commission, so an entry can have no cashback value at all rather
     * than zero.
     */
    var cashbackAmount: Double? = null
    var sourceType: String? = null
}
