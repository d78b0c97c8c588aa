/*
 * Holds an accommodation address that Gson maps from JSON, with each key bound by @SerializedName
 * to the property of the same name.
 */
package ru.solvanor.beeline_wallet.entities.identification

import com.google.gson.annotations.SerializedName

/**
 * Every part is nullable and defaults to null, so keys missing from the JSON stay null.
 */
data class AccomodationAddress(
    @SerializedName("ato")
    var ato: String? = null,
    @SerializedName("street")
    var street: String? = null,
    @SerializedName("village")
    var village: String? = null,
    @SerializedName("apartment")
    var apartment: String? = null,
    @SerializedName("district")
    var district: String? = null,
    @SerializedName("house")
    var house: String? = null,
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("settlement")
    var settlement: String? = null,
    @SerializedName("city")
    var city: String? = null,
)
