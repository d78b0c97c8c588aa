/*
 * Holds one lab result; SerializedName fixes the JSON keys Gson uses, matching the property names.
 */
package ru.solvanor.beeline_wallet.entities.covid

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CovidResultItem (
    @SerializedName("analysisName")
    var analysisName: String?=null ,
    @SerializedName("labResult")
    var labResult: String?=null,
    @SerializedName("dateResult")
    var dateResult: String?=null
) : Serializable
