/*
 * Holds an organization taking part in a sale, read by Gson from JSON keys of the same names; each
 * field is nullable and stays null when its key is absent.
 */
package ru.solvanor.beeline_wallet.entities.sale

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SaleOrganization(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("contact")
    var contact: String? = null,
    @SerializedName("workTime")
    var workTime: String? = null,
    @SerializedName("addresses")
    var addresses: ArrayList<SaleOrganizationAddresses>? = null,
    @SerializedName("url")
    var url: String? = null): Serializable {


}
