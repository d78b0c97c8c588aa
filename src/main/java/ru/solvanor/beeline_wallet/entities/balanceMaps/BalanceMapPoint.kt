/*
 * A serializable map point tied to one layer and one location; only distance is mutable and
 * nullable.
 */
package ru.solvanor.beeline_wallet.entities.balanceMaps

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.googleMaps.Location

class BalanceMapPoint(
    val content: String,
    val id: Int,
    val layer: BalanceMapLayer,
    val location: Location,
    val title: String,
    var distance: Int?
): Serializable
