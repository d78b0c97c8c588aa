/*
 * Serializable campaign record filled by Gson, where iconUrl maps to pathSmallImg and showOnMain
 * maps to showOnMainPage.
 */
package ru.solvanor.beeline_wallet.entities

import android.graphics.Color

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Campaign : Serializable {
    var id = 0
    var campaignId = 0
    var title: String? = null

    @SerializedName("shortTitle")
    var shortTitle: String? = null

    var description: String? = null

    @SerializedName("iconUrl")
    var pathSmallImg: String? = null

    var pathLargeImg: String? = null
    var createdDate: String? = null
    var category: String? = null

    @SerializedName("showOnMain")
    var showOnMainPage = false

    @SerializedName("bgColorStart")
    var bgColorStart: String? = null

    @SerializedName("bgColorEnd")
    var bgColorEnd: String? = null
    var link: String? = null
    var isRead: Boolean? = false
    var favoritesId = -1

    @SerializedName("service_code")
    var serviceCode: String? = null

    /**
     * True only with a non-blank shortTitle and both colors accepted by Color.parseColor; any
     * exception, such as from a missing or malformed color, makes it false, so "#FF0000" passes
     * and "#GG0000" fails.
     */
    fun hasValidBannerData(): Boolean {
        var isValid = shortTitle?.isNotBlank() ?: false
        try {
            Color.parseColor(bgColorStart)
            Color.parseColor(bgColorEnd)
        } catch (e: Exception) {
            isValid = false
        }
        return isValid
    }

}
