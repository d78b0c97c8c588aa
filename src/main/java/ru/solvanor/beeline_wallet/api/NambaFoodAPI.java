/*
 * Retrofit interface for a service that covers cafes and their menus, pharmacies and their cures,
 * shops, and an online-payment order flow. Every call returns an Observable of the full Retrofit
 * Response, so callers can check the HTTP status as well as the body. The four order calls carry
 * no body or path parameter, only the issuerIdentifier and jwtToken headers.
 */
package ru.solvanor.beeline_wallet.api;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.solvanor.beeline_wallet.entities.nambafood.responses.NambaFoodCalculation;
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFood;
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodCafes;
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodCreateOrder;
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodCures;
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodDishes;
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodPharmacies;
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodProducts;
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodShops;

public interface NambaFoodAPI {
    /**
     * A POST with no body that lists all cafes.
     */
    @POST("v2/cafe/all")
    Observable<Response<ResponseNambaFoodCafes>> cafes();

    /**
     * dishes and products call the same path with the same id. They differ only in the type the
     * response body is parsed into.
     */
    @POST("v2/cafe/get_by_id/{id}")
    Observable<Response<ResponseNambaFoodDishes>> dishes(@Path("id") long id);

    /**
     * A GET with only the two headers. calculate, confirmOrder and verifyOrder send the same pair.
     */
    @GET("v2/online_payment/order/create")
    Observable<Response<ResponseNambaFoodCreateOrder>> createOrder(@Header("issuerIdentifier") String issuerIdentifier,
                                                                   @Header("jwtToken") String jwtToken);

    @POST("v2/cafe/get_by_id/{id}")
    Observable<Response<ResponseNambaFoodProducts>> products(@Path("id") long id);

    @GET("v2/online_payment/order/recalculate")
    Observable<Response<NambaFoodCalculation>> calculate(@Header("issuerIdentifier") String issuerIdentifier,
                                                         @Header("jwtToken") String jwtToken);

    /**
     * confirmOrder posts to payment/verify, while verifyOrder posts to order/verify.
     */
    @POST("v2/online_payment/payment/verify")
    Observable<Response<ResponseNambaFood>> confirmOrder(@Header("issuerIdentifier") String issuerIdentifier,
                                                         @Header("jwtToken") String jwtToken);

    /**
     * A fixed price-pharmacy header with value 1 is added to every pharmacy list request.
     */
    @Headers("price-pharmacy: 1")
    @POST("v2/market/pharmacy/all")
    Observable<Response<ResponseNambaFoodPharmacies>> pharmacies();

    /**
     * The pharmacy id goes in the path, and paging and search go as form fields in the POST body.
     * FormUrlEncoded needs at least one Field, which page and limit always provide; a null search
     * is left out of the form.
     */
    @FormUrlEncoded()
    @POST("v2/market/cure/all/{pharmacy_id}")
    Observable<Response<ResponseNambaFoodCures>> cures(@Path("pharmacy_id") long pharmacy_id,
                                                       @Field("page") int page,
                                                       @Field("limit") int limit,
                                                       @Field("search") String search);

    @POST("v2/online_payment/order/verify")
    Observable<Response<ResponseNambaFood>> verifyOrder(@Header("issuerIdentifier") String issuerIdentifier,
                                                        @Header("jwtToken") String jwtToken);

    @POST("v2/price-shop/all")
    Observable<Response<ResponseNambaFoodShops>> shops();
}
