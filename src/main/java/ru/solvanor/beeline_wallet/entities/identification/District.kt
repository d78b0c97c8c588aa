/*
 * District record of id and name whose string form is only the name.
 */
package ru.solvanor.beeline_wallet.entities.identification

data class District(
    val id: Int = 0,
    val name: String = ""
) {
    override fun toString(): String {
        return name
    }
}
