/*
 * Gson-mapped offer with a title, subtitle, type, optional action, url and fee, and a list of
 * details; offer_id maps to offerId.
 */
package ru.solvanor.beeline_wallet.entities.cvm

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CvmOffer(
    @SerializedName("offer_id")
    val offerId: String,
    val title: String,
    val subtitle: String,
    val action: String?,
    val type: String,
    val url: String?,
    val fee: CvmOfferFee?,
    val details: List<CvmOfferDetail>,
) : Serializable {
    /**
     * The type strings are plain vals rather than const, so Kotlin reads them through getters on
     * the companion.
     */
    companion object {
        val TYPE_TARIFF = "Tariff"
        val TYPE_SERVICE = "Service"
        val TYPE_OFFER = "Offer"
    }
}
