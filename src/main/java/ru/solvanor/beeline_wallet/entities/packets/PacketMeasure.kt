/*
 * Units that a PacketCounter amount can be given in.
 */
package ru.solvanor.beeline_wallet.entities.packets

enum class PacketMeasure {
    MEGABYTES, KILOBYTES, GIGABYTES
}
