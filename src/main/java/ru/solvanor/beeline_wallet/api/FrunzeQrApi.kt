/*
 * Declares one RxJava Retrofit GET that sends an API key and a payment method id as query
 * parameters and returns a string map inside ResponseModel.
 */
package ru.solvanor.beeline_wallet.api

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import ru.solvanor.beeline_wallet.entities.ResponseModel

interface FrunzeQrApi {
    @GET("frunze")
    fun getToken(
            @Query("api_key") api_key: String,
            @Query("agentPaymentMethodId") paymentMethodid: String): Observable<Response<ResponseModel<Map<String, String>>>>
}
