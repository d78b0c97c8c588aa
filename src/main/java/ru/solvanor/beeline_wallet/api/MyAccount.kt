/*
 * Suspend Retrofit calls that read the current user's price plan and cashback map; both results
 * are nullable, so callers must handle null.
 */
package ru.solvanor.beeline_wallet.api

import retrofit2.http.GET
import ru.solvanor.beeline_wallet.entities.PricePlan

interface MyAccount {

    @GET("users/price-plan")
    suspend fun getPriceLine(): PricePlan?

    @GET("users/cashback")
    suspend fun getCashback(): Map<String, Double>?
}
