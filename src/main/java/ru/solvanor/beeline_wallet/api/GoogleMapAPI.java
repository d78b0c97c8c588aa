/*
 * Retrofit definition of one GET that sends a text query, key, language and location as query
 * parameters and emits the raw Response around GoogleMapPointData.
 */
package ru.solvanor.beeline_wallet.api;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPointData;

public interface GoogleMapAPI {
    /**
     * The relative path json resolves against the base URL of the Retrofit instance that builds
     * this interface.
     */
    @GET("json")
    Observable<Response<GoogleMapPointData>> getNearPoints(@Query("query") String query, @Query("key") String key, @Query("language") String language,
                                                           @Query("location") String coordinates);
}
