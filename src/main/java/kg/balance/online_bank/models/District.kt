/*
 * Holds a district's id, codes, name and region code; toString yields only the name.
 */
package kg.balance.online_bank.models

data class District(
    val id: Int,
    var codes: Int = 0,
    var name: String = "",
    var regionCode: Int? = 0
) {
    override fun toString(): String {
        return name
    }
}
