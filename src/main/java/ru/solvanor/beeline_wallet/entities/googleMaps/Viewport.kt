/*
 * Serializable bounds holding a northeast corner and a southwest corner.
 */
package ru.solvanor.beeline_wallet.entities.googleMaps

import java.io.Serializable

class Viewport(val northeast: Northeast, val southwest: Southwest) : Serializable
