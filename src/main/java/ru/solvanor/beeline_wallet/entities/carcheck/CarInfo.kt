/*
 * Serializable car details whose fields default to empty strings; Gson fills number from the JSON
 * key govPlate.
 */
package ru.solvanor.beeline_wallet.entities.carcheck

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CarInfo: Serializable {
    @SerializedName("govPlate")
    val number: String = ""
    val steering: String = ""
    val year: String = ""
    val brand: String = ""
    val model: String = ""
    val color: String = ""
    val engineVolume: String = ""
}
