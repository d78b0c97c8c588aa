/*
 * Fetches data for one QR code by its UUID as an untyped map inside a raw Response, emitted
 * through an RxJava Observable.
 */
package ru.solvanor.beeline_wallet.api

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface QROptimaAPI {

    // QROptima API
    @GET("qr/{qr_uuid}")
    fun getInfo(
            @Path("qr_uuid") qr_uuid: String
    ): Observable<Response<Map<String, Any>>>
}
