package ru.solvanor.beeline_wallet.entities.googleMaps

import java.io.Serializable

/**
 * Holds a single flag saying whether the place is open now.
 */
class OpeningHours(val openNow: Boolean) : Serializable
