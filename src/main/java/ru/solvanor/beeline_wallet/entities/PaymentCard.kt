/*
 * Serializable saved-card record read by Gson; it keeps the masked pan as stored and derives a
 * spaced, bullet-masked display string from it.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PaymentCard : Serializable {
    var id: Int = 0
    @SerializedName("method_id")
    var paymentMethodId: Int = 0
    var name: String = ""
    var pan: String = ""

    val formattedPan: String
        get() {
            val formattedPan = StringBuilder(pan)
            // The range end is fixed from the original length, so a 16-character pan gets spaces
            // at 4, 9 and 14, giving four groups of four.
            for (index in 4..formattedPan.length step 5) {
                formattedPan.insert(index, " ")
            }
            return formattedPan.toString().replace("*", "\u2022")
        }
}
