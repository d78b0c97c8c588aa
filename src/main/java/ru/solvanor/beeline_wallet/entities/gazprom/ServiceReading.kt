/*
 * A serializable integer reading paired with its send date, kept as text.
 */
package ru.solvanor.beeline_wallet.entities.gazprom

import java.io.Serializable

class ServiceReading(val reading: Int, val sendDate: String) : Serializable
