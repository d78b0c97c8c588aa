package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

import ru.solvanor.beeline_wallet.entities.googleMaps.Location

/**
 * Serializable place pairing title and content text with an optional map Location.
 */
class PlaceLocation : Serializable {
    var content: String = ""
    var location: Location? = null
    var title = ""
}
