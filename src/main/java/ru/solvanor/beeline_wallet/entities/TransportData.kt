/*
 * Serializable, mutable description of a vehicle: its TransportCode type, number, volume and year.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable
import ru.solvanor.beeline_wallet.plugins.taxes.TransportCode

class TransportData(
    var type: TransportCode,
    var number: String,
    var volume: Int,
    var year: Int
) : Serializable
