/*
 * Serializable photo metadata: pixel height and width, attribution strings and a reference string.
 */
package ru.solvanor.beeline_wallet.entities.googleMaps

import java.io.Serializable

class GoogleMapPhoto(
    val height: Int,
    val html_attributions: List<String>,
    val photo_reference: String,
    val width: Int
) : Serializable
