/*
 * Village record with defaults; areaCode is mutable and toString returns only the name.
 */
package kg.balance.online_bank.models

data class Village(
        val id: Int? = 0,
        val codes: Int = 0,
        val districtCode: String? = "",
        val name: String = "",
        var areaCode: Int? = 0
) {
    override fun toString(): String = name
}
