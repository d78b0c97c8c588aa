/*
 * Wraps a car check result with a comment and two links that Gson maps from snake_case JSON keys.
 */
package ru.solvanor.beeline_wallet.entities.carcheck

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CarCheckResultContainer: Serializable {
    var data: CarCheckResult? = null

    @SerializedName("result_link")
    var docLink: String? = null
    @SerializedName("result_img_link")
    var imgLink: String? = null

    var comment: String = ""
}
