/*
 * Retrofit calls to register and remove push tokens, fetch version info, fetch one campaign by id
 * and fetch the list of offers, each wrapped in ResponseModel.
 */
package ru.solvanor.beeline_wallet.api;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.solvanor.beeline_wallet.entities.Campaign;
import ru.solvanor.beeline_wallet.entities.Offer;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.VersionsContainer;

public interface SecondAPI {
    /**
     * Both register calls send the token as the form field device_token with a Source: android
     * header. sendPushTokenToUmai uses a path relative to the base URL, while sendPushTokenToDos
     * posts to an absolute URL that overrides it.
     */
    @FormUrlEncoded
    @Headers("Source: android")
    @POST("notify/register")
    Observable<Response<ResponseModel>> sendPushTokenToUmai(@Header("Authorization") String header, @Field("device_token") String token);

    @FormUrlEncoded
    @Headers("Source: android")
    @POST("https://payments.example/site-api/notify/register")
    Observable<Response<ResponseModel>> sendPushTokenToDos(@Header("Authorization") String header, @Field("device_token") String token);

    /**
     * Sends only the Authorization header and has no token field.
     */
    @Headers("Source: android")
    @POST("notify/unregister")
    Observable<Response<ResponseModel>> clearPushToken(@Header("Authorization") String header);

    @GET("software_version/android")
    Observable<Response<ResponseModel<VersionsContainer>>> versions();

    /**
     * The int id is put into the path; for example, 42 gives news/42.
     */
    @GET("news/{id}")
    Observable<Response<ResponseModel<Campaign>>> getCampaignById(@Path("id") int id);

    @GET("software/offers")
    Observable<Response<ResponseModel<List<Offer>>>> getAllOffers();
}
