/*
 * Holds one shared account, its totals and its member list as a Serializable object.
 */
package ru.solvanor.beeline_wallet.entities.commonaccounts

import java.io.Serializable

class CommonAccount(
    var id: Long,
    var textCode: String,
    var createdDt: String,
    var closedDt: String?,
    var phoneToPay: String,
    var amountReceived: Double,
    var closed: Boolean,
    var name: String,
    var phones: List<CommonAccountMember>?,
    var amountFromOne: Int,
    var description: String
) : Serializable {
    /**
     * Returns phones, or a fresh empty list when phones is null.
     */
    val members: List<CommonAccountMember>
        get() = phones ?: ArrayList<CommonAccountMember>()
}
