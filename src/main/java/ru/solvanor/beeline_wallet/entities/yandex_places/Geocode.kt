/*
 * Gson-mapped list entry that unwraps the GeoObject field into a GeocodeObject.
 */
package ru.solvanor.beeline_wallet.entities.yandex_places

import com.google.gson.annotations.SerializedName

data class Geocode(@SerializedName("GeoObject") val geoObject: GeocodeObject)
