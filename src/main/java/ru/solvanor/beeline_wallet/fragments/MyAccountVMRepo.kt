/*
 * Wraps the MyAccount API, exposing its cashback map and price plan as nullable suspend calls.
 */
package ru.solvanor.beeline_wallet.fragments

import ru.solvanor.beeline_wallet.api.MyAccount
import ru.solvanor.beeline_wallet.entities.PricePlan

class MyAccountVMRepo(val api: MyAccount) {
    suspend fun getCashBack(): Map<String, Double>? = api.getCashback()
    suspend fun getPriceLine(): PricePlan? = api.getPriceLine()
}
