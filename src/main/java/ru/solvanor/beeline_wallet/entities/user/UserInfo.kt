/*
 * Serializable profile of the user; identStatus is the only field that can be reassigned after
 * creation.
 */
package ru.solvanor.beeline_wallet.entities.user

import java.io.Serializable

data class UserInfo(
    val fullName: String,
    val isIdent: Boolean,
    var identStatus: IdentificationStatus,
    val inn: String?,
    val passportNumber: String?,
    val phone: String?
): Serializable {

}
