/*
 * Pairs a region id with its name; toString returns only the name.
 */
package ru.solvanor.beeline_wallet.entities.identification

data class Region(val id: Int = 0, val name: String = "") {
    override fun toString() = name
}
