/*
 * A serializable place result whose fields are fixed at construction, except distance, a nullable
 * var that stays settable afterwards. The snake_case property names are used as they stand.
 */
package ru.solvanor.beeline_wallet.entities.googleMaps

import java.io.Serializable

class GoogleMapPoint(
    val formatted_address: String,
    val geometry: Geometry,
    val icon: String,
    val id: String,
    val name: String,
    val opening_hours: OpeningHours,
    val photos: List<GoogleMapPhoto>,
    val place_id: String,
    val plus_code: PlusCode,
    val rating: Double,
    val reference: String,
    val types: List<String>,
    val user_rating_total: Int,
    var distance: Int?
) : Serializable
