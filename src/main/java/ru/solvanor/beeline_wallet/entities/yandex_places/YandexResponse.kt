/*
 * Root of the Gson mapping, read through response, GeoObjectCollection, featureMember entries,
 * GeoObject and Point down to pos.
 */
package ru.solvanor.beeline_wallet.entities.yandex_places

import com.google.gson.annotations.SerializedName

data class YandexResponse(@SerializedName("response") val response: GeoObject)
