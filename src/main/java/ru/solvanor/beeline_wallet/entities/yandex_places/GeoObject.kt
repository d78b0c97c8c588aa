/*
 * Gson-mapped node that reads the GeoObjectCollection field of the JSON response.
 */
package ru.solvanor.beeline_wallet.entities.yandex_places

import com.google.gson.annotations.SerializedName

data class GeoObject(@SerializedName("GeoObjectCollection") val collection: GeoObjectCollection)
