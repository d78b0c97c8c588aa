/*
 * RxJava Retrofit calls on the gifts path: one reads a list of gifts, and the other posts a
 * request model and gets back a single gift.
 */
package ru.solvanor.beeline_wallet.api

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ru.solvanor.beeline_wallet.entities.RequestGiftModel
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.new_year_event.NewYearGift

interface NewYearGiftsAPI {

    /**
     * phone defaults to null, and Retrofit leaves out a null query parameter, so calling this with
     * no argument sends no phone.
     */
    @GET("gifts")
    fun getNewYearGifts(@Query("phone") phone: String? = null
    ): Observable<Response<ResponseModel<List<NewYearGift>>>>

    /**
     * Sends the RequestGiftModel as the request body of a POST to the same gifts path.
     */
    @POST("gifts")
    fun checkForNewGifts(
            @Body checkGiftModel: RequestGiftModel)
            : Observable<Response<ResponseModel<NewYearGift>>>
}
