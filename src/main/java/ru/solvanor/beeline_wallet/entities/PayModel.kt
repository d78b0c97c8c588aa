/*
 * Mutable, serializable payment request in which the amount and commission are kept as strings.
 * Extra keyed parameters go into details.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

class PayModel(
        var serviceId: Int,
        var account: String?,
        var amount: String?,
        var commissionAmount: String?,
        var phones: List<String>?,
        var smsCode: String?,
        var comment: String? = null
) : Serializable {
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    var paymentMethodId: Int? = null
    var commonAccountCode: String? = null

    /** Additional variable parameters */
    var details: MutableMap<String, String> = HashMap()
}
