/*
 * RxJava Retrofit calls for the current user's service accounts: listing all accounts or those for
 * one service code, reading one account by id, adding, deleting, and posting readings. Every call
 * returns an Observable of the raw Response around ResponseModel, so callers can check the HTTP
 * status before they unwrap the body. The Long id fills the path of the detail, delete and
 * readings calls.
 */
package ru.solvanor.beeline_wallet.api

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceReadingsToSend

/**
 * Write calls return ResponseModel<Unit>, so success must be judged from the status and wrapper
 * fields because there is no payload; no request is sent until the Observable is subscribed.
 */
interface ServiceAccountsAPI {
    /**
     * Получение всех лицевых счетов пользователя
     */
    @GET("service_accounts/current_user")
    fun getAllAccounts(): Observable<Response<ResponseModel<List<ServiceAccount>>>>

    /**
     * Получение всех лицевых счетов определенного типа
     */
    @GET("service_accounts/current_user/by_service/{service_code}")
    fun getAccountsByServiceCode(@Path("service_code") serviceCode: String): Observable<Response<ResponseModel<List<ServiceAccount>>>>

    /**
     * Получение конкретного лицевого счета
     */
    @GET("service_accounts/current_user/{id}")
    fun getAccountDetails(@Path("id") id: Long): Observable<Response<ResponseModel<ServiceAccount>>>

    /**
     * Добавление нового лицевого счета
     */
    @POST("service_accounts/current_user")
    fun addAccount(@Body account: ServiceAccount): Observable<Response<ResponseModel<Unit>>>

    /**
     * Удаление конкретного лицевого счета
     */
    @DELETE("service_accounts/current_user/{id}")
    fun deleteAccount(@Path("id") id: Long): Observable<Response<ResponseModel<Unit>>>

    /**
     * Отправка показаний для лицевого счета
     */
    @POST("service_accounts/current_user/{id}/readings")
    fun sendReadings(@Path("id") id: Long, @Body readings: ServiceReadingsToSend): Observable<Response<ResponseModel<Unit>>>
}
