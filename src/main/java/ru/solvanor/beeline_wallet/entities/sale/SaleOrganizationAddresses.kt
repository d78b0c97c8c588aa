/*
 * One address of a sale organization; Gson fills it from the address, latitude and longitude keys,
 * and any key that is absent stays null.
 */
package ru.solvanor.beeline_wallet.entities.sale

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SaleOrganizationAddresses(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("latitude")
    var latitude: Double? = null,
    @SerializedName("longitude")
    var longitude: Double? = null): Serializable
