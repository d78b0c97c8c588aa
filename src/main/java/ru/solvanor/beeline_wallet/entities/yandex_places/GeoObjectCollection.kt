/*
 * Gson-mapped collection whose featureMember JSON array becomes the member list of Geocode
 * entries.
 */
package ru.solvanor.beeline_wallet.entities.yandex_places

import com.google.gson.annotations.SerializedName

data class GeoObjectCollection(@SerializedName("featureMember") val member: List<Geocode>)
