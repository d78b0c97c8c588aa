/*
 * Holds one sale offer parsed from JSON by Gson, with every server-supplied property nullable so
 * that keys missing from the payload stay null.
 */
package ru.solvanor.beeline_wallet.entities.sale

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Sale (
    @SerializedName("id") var id: Int? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("pathSmallImg") var pathSmallImg: String? = null,
    @SerializedName("pathLargeImg") var pathLargeImg: String? = null,
    @SerializedName("createdDate") var createdDate: String? = null,
    @SerializedName("startDate") var startDate: ArrayList<Int>? = null,
    @SerializedName("order") var order: Int? = null,
    @SerializedName("category") var category: String? = null,
    @SerializedName("price") var price: Double? = null,
    @SerializedName("oldPrice") var oldPrice: Double? = null,
    @SerializedName("contacts") var contacts: String? = null,
    @SerializedName("rating") var rating: Double? = null,
    @SerializedName("userRating") var userRating: Int? = null,
    @SerializedName("discountOrPresent") var discountOrPresent: String? = null,
    @SerializedName("organization") var organization: SaleOrganization? = null,
    @SerializedName("isFavorite") var isFavorite: Boolean? = null,
    @SerializedName("shareTitle") var shareTitle: String? = null,
    @SerializedName("active") var active: Boolean? = null,
    @SerializedName("service_code") var serviceCode: String? = null,
    @SerializedName("short_title") var shortTitle: String? = null,
    var isRatingReady:Boolean = false
): Serializable
