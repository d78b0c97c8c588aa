/*
 * Serializable pair of latitude and longitude, both doubles.
 */
package ru.solvanor.beeline_wallet.entities.googleMaps

import java.io.Serializable

class Southwest(val lat: Double, val lng: Double) : Serializable
