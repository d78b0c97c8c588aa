/*
 * Holds a data amount with its unit; inGb divides by 1024 per step, so 2048 MEGABYTES gives 2.0.
 */
package ru.solvanor.beeline_wallet.entities.packets

import java.io.Serializable

class PacketCounter : Serializable {
    var amount: Double = 0.0
    var measure: PacketMeasure = PacketMeasure.MEGABYTES

    fun inGb(): Double {
        return when (measure) {
            PacketMeasure.MEGABYTES -> amount / 1024.0
            PacketMeasure.KILOBYTES -> amount / 1024.0 / 1024.0
            PacketMeasure.GIGABYTES -> amount
        }
    }
}
