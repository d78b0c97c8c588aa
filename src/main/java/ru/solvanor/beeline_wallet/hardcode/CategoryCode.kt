/*
 * Maps a category code string to a numeric id, with a separate table for each BalanceServer, so
 * the same code can have different ids on different servers; for example "food" is 16 on UMAI but
 * 10 on DOS.
 */
package ru.solvanor.beeline_wallet.hardcode

import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer

object CategoryCode {

    /**
     * NONE maps to an empty table, so every lookup for it misses. UMAI and DOS keys also differ,
     * such as work_in_taxi versus work_at_taxi.
     */
    private val codes = mapOf(
        BalanceServer.UMAI to mapOf(
            "charity" to 1,
            "mobile_operators" to 2,
            "utility_services" to 3,
            "internet_providers" to 4,
            "entertainment" to 5,
            "tv" to 6,
            "social_networks" to 7,
            "fixed_network" to 8,
            "foreign_operators" to 9,
            "cashout" to 18,
            "taxes" to 20,
            "food" to 16,
            "online_games" to 24,
            "education" to 11,
            "online_services" to 13,
            "finance" to 14,
            "other" to 12,
            "insta_shops" to 17,
            "transport" to 19,
            "work_in_taxi" to 23,
            "health" to 22,
            "shops" to 21
        ),
        BalanceServer.DOS to mapOf(
            "charity" to 1,
            "mobile_operators" to 2,
            "utility_services" to 3,
            "internet_providers" to 4,
            "entertainment" to 5,
            "tv" to 6,
            "social_networks" to 7,
            "fixed_network" to 8,
            "foreign_operators" to 9,
            "food" to 10,
            "education" to 11,
            "other" to 12,
            "online_services" to 13,
            "finance" to 14,
            "transport" to 15,
            "insta_shops" to 17,
            "work_at_taxi" to 18
        ),
        BalanceServer.NONE to emptyMap()
    )

    /**
     * Both !! operators throw NullPointerException when the server table or the code is absent, so
     * call hasCode first. For example, getIdByCode(DOS, "food") returns 10, while a null or
     * unknown code throws.
     */
    fun getIdByCode(server: BalanceServer, categoryCode: String?): Int {
        return codes[server]!![categoryCode]!!
    }

    /**
     * Returns false instead of throwing for an unknown server, a null code or any lookup on NONE.
     */
    fun hasCode(server: BalanceServer, categoryCode: String?): Boolean {
        return codes[server]?.containsKey(categoryCode) ?: false
    }
}
