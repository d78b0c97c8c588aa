/*
 * One results page holding places, a status and a next-page token. Only htmlAttributions is
 * renamed, and the class is not Serializable.
 */
package ru.solvanor.beeline_wallet.entities.googleMaps

import com.google.gson.annotations.SerializedName

class GoogleMapPointData(
    @SerializedName("html_attributions")
    val htmlAttributions: List<String>,
    val next_page_token: String,
    val results: List<GoogleMapPoint>,
    val status: String
)
