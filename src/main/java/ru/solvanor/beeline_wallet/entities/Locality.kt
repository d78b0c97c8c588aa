/*
 * Serializable id and name pair whose toString shows only the name.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

data class Locality(val id: Long,
                    var name: String) : Serializable {
    override fun toString(): String = name
}
