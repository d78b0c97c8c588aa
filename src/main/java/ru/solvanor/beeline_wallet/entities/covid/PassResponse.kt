/*
 * Gson-mapped pass response carrying a QR link, vaccine name, photo, fio, two dose values and an
 * analyzis list of CovidResultItem entries.
 */
package ru.solvanor.beeline_wallet.entities.covid

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable with a null default, so a JSON key that is absent leaves its property
 * null.
 */
data class PassResponse(
    @SerializedName("qrLink")
    var qrLink: String? = null,
    @SerializedName("vaccineName")
    var vaccineName: String? = null,
    @SerializedName("photo")
    var photo: String? = null,
    @SerializedName("fio")
    var fio: String? = null,
    @SerializedName("doza1")
    var doza1: String? = null,
    @SerializedName("doza2")
    var doza2: String? = null,
    @SerializedName("analyzis")
    var analyzis: ArrayList<CovidResultItem>? = null

) : Serializable {}
