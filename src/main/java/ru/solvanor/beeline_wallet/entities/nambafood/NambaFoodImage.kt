/*
 * Image entry with an optional title and description; imageSrc is read from the image_src JSON
 * key.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NambaFoodImage : Serializable {
    var title: String? = null
    var description: String? = null
    @SerializedName("image_src") var imageSrc: String = ""
}
