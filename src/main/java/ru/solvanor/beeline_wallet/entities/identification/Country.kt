/*
 * Country record of id, code and name whose string form is only the name.
 */
package ru.solvanor.beeline_wallet.entities.identification

data class Country(
    val id: Int = 0,
    val code: String = "",
    val name: String = ""
) {
    override fun toString(): String {
        return name
    }
}
