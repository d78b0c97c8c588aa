/*
 * Keeps three non-null integer indices: region, area and village.
 */
package kg.balance.online_bank.models

data class LastAddressInfoState (
        val regionIndex:Int,
        val areaIndex: Int,
        val villageIndex: Int
)
