/*
 * Gson-mapped object exposing the Point field; as a plain class it gets no generated equals or
 * copy.
 */
package ru.solvanor.beeline_wallet.entities.yandex_places

import com.google.gson.annotations.SerializedName

class GeocodeObject(@SerializedName("Point") val point: Point)
