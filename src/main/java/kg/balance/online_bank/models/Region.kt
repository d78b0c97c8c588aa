/*
 * Region record with defaults; string conversion returns only its name.
 */
package kg.balance.online_bank.models

data class Region(
        val id: Int = 0,
        val codes: Int = 0,
        val name: String = ""
) {
    override fun toString(): String = name
}
