/*
 * Gson request or response body holding one "rating" value, defaulting to 0.0.
 */
package ru.solvanor.beeline_wallet.entities.sale

import com.google.gson.annotations.SerializedName

data class RatingBody(
    @SerializedName("rating")
    var rating: Double = 0.0
)
