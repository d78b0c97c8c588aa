/*
 * Serializable wrapper pairing an item with a mutable selected flag; wrapList wraps every list
 * item as unselected.
 */
package ru.solvanor.beeline_wallet.entities.wrappers

import java.io.Serializable

class Selectable<T>(val item: T, var selected: Boolean) : Serializable {

    companion object {

        fun <T> wrapList(items: List<T>): List<Selectable<T>> = items.map { Selectable(it, false) }

    }

}
