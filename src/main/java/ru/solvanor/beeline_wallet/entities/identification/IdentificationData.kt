/*
 * Mutable, open holder for identification form state that tracks, per Section, whether that part
 * is filled, alongside personal fields, location codes and declaration flags.
 */
package ru.solvanor.beeline_wallet.entities.identification

open class IdentificationData {
    var authority: String? = null
    var countryAlpha: String? = null
    var dateBirth: String? = null
    var dateExpiry: String? = null
    var dateIssue: String? = null
    /**
     * The location codes are non-null Ints starting at 0, not null.
     */
    var districtCode: Int = 0
    var inn: String? = null
    var name: String? = null
    var passportNumber: String? = null
    var patronymic: String? = null
    var phone: String? = null
    var regionCode: Int = 0
    var registrationAddress: String? = null
    var rulesAndConditionsRead: Boolean = false
    var userDidNotChangeData: Boolean? = null
    var villageCode: Int = 0

    // Заполнен ли раздел идентификации
    val fillMap = HashMap<Section, Boolean>()
    /**
     * A section that was never set reports false, so it counts as unfilled.
     */
    fun isSectionFilled(section: Section): Boolean {
        val sectionFilled = fillMap[section]
        return sectionFilled ?: false
    }

    fun setSectionFilled(section: Section, filled: Boolean) {
        fillMap[section] = filled
    }

    var iAmBeneficiar = true
    var iAmNotPublicOfficial = true
    var iAmResident = true

    /**
     * These start as empty strings, while the earlier nullable text fields start as null.
     */
    var position: String? = ""
    var workPlace: String? = ""
    var surname: String? = ""
    var accomodationAddress = CompoundAddress()
    var countryCode = 102
}
