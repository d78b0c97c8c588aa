package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

/**
 * Error of a QR request, carried by activities.Event.
 */
data class Error(val message: String?) : Serializable
