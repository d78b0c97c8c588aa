/*
 * A serializable holder that pairs a required Location with a required Viewport.
 */
package ru.solvanor.beeline_wallet.entities.googleMaps

import java.io.Serializable

class Geometry(val location: Location, val viewport: Viewport) : Serializable
