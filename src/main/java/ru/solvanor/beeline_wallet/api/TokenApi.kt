/*
 * Authentication calls to absolute URLs, which override the client's base URL: a password grant, a
 * refresh grant, and an OTP request for a phone number.
 */
package ru.solvanor.beeline_wallet.api

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ru.solvanor.beeline_wallet.entities.AccessToken
import ru.solvanor.beeline_wallet.entities.ReferredCode
import ru.solvanor.beeline_wallet.entities.ResponseModelRegister

interface TokenApi {
    /**
     * grant_type is fixed in the URL; the Authorization header, the username and the code are
     * supplied on each call, and the code is sent as the password query parameter.
     */
    @POST("https://wallet-api.example/site-api/oauth/token?grant_type=password")
    fun getToken(@Header("Authorization") authorization: String, @Query("username") userName: String, @Query("password") code: String): Observable<Response<AccessToken>>

    /**
     * Exchanges a refresh token for a new AccessToken and passes the same kind of Authorization
     * header as getToken.
     */
    @POST("https://wallet-api.example/site-api/oauth/token?grant_type=refresh_token")
    fun refreshToken(@Header("Authorization") authorization: String, @Query("refresh_token") token: String): Observable<Response<AccessToken>>

    /**
     * Unlike the token calls, this returns the parsed ResponseModelRegister without a Response
     * wrapper, so a non-2xx reply reaches the subscriber as an error.
     */
    @POST("https://wallet-api.example/site-api/users/{number}/otp")
    fun register(@Path("number") number: String, @Body refCode: ReferredCode): Observable<ResponseModelRegister>
}
