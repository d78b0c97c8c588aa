package ru.solvanor.beeline_wallet.entities.googleMaps

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The wallet's server names the fields in full, Google's places answer as lat and lng. */
class Location(
    @SerializedName("latitude", alternate = ["lat"]) val latitude: Double,
    @SerializedName("longitude", alternate = ["lng"]) val longitude: Double
) : Serializable
