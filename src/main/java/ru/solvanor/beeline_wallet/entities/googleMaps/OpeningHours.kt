/*
 * A serializable wrapper whose openNow flag maps to the open_now key.
 */
package ru.solvanor.beeline_wallet.entities.googleMaps

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OpeningHours(@SerializedName("open_now") val openNow: Boolean) : Serializable
