/*
 * Carries a user's identification result: a required status plus nullable personal, passport and
 * address fields, and joins surname, name and patrname, space-separated, into one name string.
 */
package ru.solvanor.beeline_wallet.entities.identification

import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus

data class IdentifyResponse(
    val accomodationAddress: String?,
    val identified: String?,
    val status: IdentificationStatus,
    val inn: String?,
    val name: String?,
    val passportNumber: String?,
    val patrname: String?,
    val phone: String?,
    val registrationAddress: String?,
    val surname: String?
) {
    fun fullName() = "$surname $name $patrname"
}
