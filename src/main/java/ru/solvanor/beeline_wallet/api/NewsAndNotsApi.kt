/*
 * Suspend Retrofit calls for the user's notifications and campaigns: list notifications, mark some
 * as read with a PUT that carries an ids query, list campaigns and fetch one campaign by id.
 */
package ru.solvanor.beeline_wallet.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.entities.ResponseModel

interface NewsAndNotsApi {
    /**
     * Only this call returns the raw Response, so callers can read the status code; the other
     * calls yield only the parsed body or null.
     */
    @GET("users/notifications")
    suspend fun getNotifications(): Response<ResponseModel<List<Notification>>>?

    @PUT("users/notifications")
    suspend fun makeNotificationsRead(@Query("ids") ids: String?): ResponseModel<*>?

    @GET("campaigns")
    suspend fun campaigns(): List<Campaign>?

    @GET("campaigns/{id}")
    suspend fun getCampaignById(@Path("id")id: Int): Campaign?
}
