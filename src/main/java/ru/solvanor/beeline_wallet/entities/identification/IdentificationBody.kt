/*
 * Holds identification fields for JSON exchange through Gson, with each property bound to an
 * explicit key so renaming a Kotlin property leaves the wire format unchanged.
 */
package ru.solvanor.beeline_wallet.entities.identification

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null except accomodationAddress, which starts as a new
 * CompoundAddress, so an instance built in Kotlin without arguments has a non-null address. Dates
 * are kept as plain strings, and no format is checked here.
 */
data class IdentificationBody (
    @SerializedName("position")
    var position: String? = null,
    @SerializedName("workPlace")
    var workPlace: String? = null,
    @SerializedName("surname")
    var surname: String? = null,
    @SerializedName("userDidNotChangeData")
    var userDidNotChangeData: Boolean? = null,
    @SerializedName("inn")
    var inn: String? = null,
    @SerializedName("registrationAddress")
    var registrationAddress: String? = null,
    @SerializedName("authority")
    var authority: String? = null,
    @SerializedName("dateExpiry")
    var dateExpiry: String? = null,
    @SerializedName("dateBirth")
    var dateBirth: String? = null,
    @SerializedName("dateIssue")
    var dateIssue: String? = null,
    @SerializedName("patronymic")
    var patronymic: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("passportNumber")
    var passportNumber: String? = null,
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("accomodationAddress")
    var accomodationAddress: CompoundAddress = CompoundAddress(),
    @SerializedName("countryAlpha")
    var countryAlpha: String? = null
)
