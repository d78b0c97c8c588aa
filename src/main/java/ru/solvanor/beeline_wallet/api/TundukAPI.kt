/*
 * RxJava Retrofit calls that check a car by its number and manage the user's saved cars: list,
 * add, update by id, and delete by id.
 */
package ru.solvanor.beeline_wallet.api

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.carcheck.CarCheckResultContainer
import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar

interface TundukAPI {

    /**
     * carNumber is nullable, and a null value leaves out the car_number query parameter.
     */
    @GET("tunduk/check_car")
    fun checkCar(@Query("car_number") carNumber: String?): Observable<Response<ResponseModel<CarCheckResultContainer>>>

    /**
     * Uses the same endpoint as checkCar, but the body is parsed as an untyped map instead of
     * CarCheckResultContainer, and the number is required.
     */
    @GET("tunduk/check_car")
    fun checkCarError(@Query("car_number") carNumberErr: String): Observable<Response<Map<String, Any>>>

    @GET("userdata/cars")
    fun getCars(): Observable<Response<ResponseModel<List<SavedCar>>>>

    @POST("userdata/cars")
    fun addCar(@Body car: SavedCar): Observable<Response<ResponseModel<SavedCar>>>

    /**
     * Sends the id in the path and the car in the body, and receives a SavedCar inside the
     * wrapper.
     */
    @PUT("userdata/cars/{id}")
    fun updateCar(@Path("id") carId: Long, @Body car: SavedCar): Observable<Response<ResponseModel<SavedCar>>>

    /**
     * Returns a String payload in the wrapper, unlike the SavedCar payload from add and update.
     */
    @DELETE("userdata/cars/{id}")
    fun deleteCar(@Path("id") carId: Long): Observable<Response<ResponseModel<String>>>

}
