/*
 * Pairs one member's phone number with the amount that member has paid.
 */
package ru.solvanor.beeline_wallet.entities.commonaccounts

import java.io.Serializable

data class CommonAccountMember(
    var phoneNo: String,
    var amountPaid: Double
) : Serializable
