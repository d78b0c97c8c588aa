/*
 * Declares the wallet's HTTP endpoints as Retrofit methods, where each method's annotations and
 * arguments fix one request's verb, path, path segments, query string and body. Methods with a
 * full URL go straight to that host, while relative paths such as "favorites" or "orders/v1"
 * resolve against the base URL of whichever Retrofit instance builds the implementation. Every
 * call returns an RxJava Observable that sends the request on subscription and emits one Response.
 * HTTP error statuses therefore arrive as ordinary values whose code the caller must check, while
 * network and body-conversion failures reach onError.
 */
package ru.solvanor.beeline_wallet.api;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.solvanor.beeline_wallet.entities.BalanceModel;
import ru.solvanor.beeline_wallet.entities.Campaign;
import ru.solvanor.beeline_wallet.entities.CashBack;
import ru.solvanor.beeline_wallet.entities.Category;
import ru.solvanor.beeline_wallet.entities.CreatePaymentTemplate;
import ru.solvanor.beeline_wallet.entities.Expenses;
import ru.solvanor.beeline_wallet.entities.FavoritesOpirations;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.HistoryResponse;
import ru.solvanor.beeline_wallet.entities.Locality;
import ru.solvanor.beeline_wallet.entities.LoyalCard2;
import ru.solvanor.beeline_wallet.entities.LoyalCardDetails;
import ru.solvanor.beeline_wallet.entities.Notification;
import ru.solvanor.beeline_wallet.entities.Offer;
import ru.solvanor.beeline_wallet.entities.PayModel;
import ru.solvanor.beeline_wallet.entities.PaymentCard;
import ru.solvanor.beeline_wallet.entities.PaymentData;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.PaymentResponse;
import ru.solvanor.beeline_wallet.entities.PaymentTemplate;
import ru.solvanor.beeline_wallet.entities.PricePlan;
import ru.solvanor.beeline_wallet.entities.ReferredCount;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.entities.ServiceCode;
import ru.solvanor.beeline_wallet.entities.Settings;
import ru.solvanor.beeline_wallet.entities.VisaProvider;
import ru.solvanor.beeline_wallet.entities.balanceMaps.BalanceMapPoint;
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount;
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountCreate;
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountNumbers;
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer;
import ru.solvanor.beeline_wallet.entities.googleMaps.Location;
import ru.solvanor.beeline_wallet.entities.identification.IdentifyResponse;
import ru.solvanor.beeline_wallet.entities.multimedia.VideoMaterial;
import ru.solvanor.beeline_wallet.entities.sale.RatingBody;
import ru.solvanor.beeline_wallet.entities.sale.Sale;
import ru.solvanor.beeline_wallet.entities.user.AccountLimit;
import ru.solvanor.beeline_wallet.entities.user.ActiveSession;

/**
 * Retrofit generates the implementation as a runtime proxy, and no method keeps state between
 * calls. Each subscription is an independent request, so resubscribing or retrying repeats it,
 * including POSTs that create data, such as payment or createCommonAccount.
 */
public interface WalletAPI {

    /**
     * The offer id is URL-encoded into its segment, so a slash inside the id stays part of that
     * one segment instead of adding path levels.
     */
    @PUT("https://wallet-api.example/xapi/cvm/offers/{offer_id}/accept/")
    Observable<Response<ResponseModel<CvmOffer>>> acceptCvmOffer(@Path("offer_id") String offerId);

    /**
     * A List query argument expands into one repeated pair per element: ids [3, 7] yields two
     * ids[] parameters, 3 and 7. An empty list sends no ids[] parameter at all. The raw
     * ResponseModel gives the caller no typed payload.
     */
    @POST("https://wallet-api.example/site-api/software/offers/accept")
    Observable<Response<ResponseModel>> acceptOffers(@Query("ids[]") List<Integer> ids);

    /**
     * categoryId fills the {id} segment, and the other three values go into the query string.
     * amount travels as text, so its decimal format is whatever string the caller builds. A null
     * account or amount is dropped from the query rather than sent empty.
     */
    @GET("services/{id}/accounts/v1")
    Observable<Response<ResponseModel<PaymentData>>> accountInfo(@Path("id") int categoryId,
                                                                 @Query("account") String account,
                                                                 @Query("amount") String amount,
                                                                 @Query("paymentMethodId") int paymentMethodId);

    /**
     * All four path values are required, and Retrofit throws before sending anything if any of
     * them is null. The same account, amount and paymentMethodId query parameters as accountInfo
     * are appended after the path.
     */
    @GET("payment/yaros/services/{id}/{account}/{codeOrg}/{guid}")
    Observable<Response<ResponseModel<PaymentData>>> accountYarosInfo(@Path("id") int categoryId,
                                                                      @Path("account") String mainAccount,
                                                                      @Path("codeOrg") String mainService,
                                                                      @Path("guid") String referenceNumber,
                                                                      @Query("account") String account,
                                                                      @Query("amount") String amount,
                                                                      @Query("paymentMethodId") int paymentMethodId);
    /**
     * The numbers object is serialized as the request body by the converter configured on the
     * Retrofit instance. The reply is the updated CommonAccount.
     */
    @POST("common_acct/{code}/phone")
    Observable<Response<ResponseModel<CommonAccount>>> addContactsToCommonAccount(@Path("code") String code, @Body CommonAccountNumbers numbers);
    /**
     * The card data travels as a query parameter of a POST, so it becomes part of the URL and the
     * request has no body.
     */
    @POST("https://wallet-api.example/site-api/v1/cards/elcart")
    Observable<Response<ResponseModel<PaymentCard>>> addElcart(@Query("card_info") String cardInfo);

    @POST("favorites")
    Observable<Response<ResponseModel<FavoritesOpirations>>> addFavourites(@Body CreatePaymentTemplate createPaymentTemplate);

    /**
     * The Unit type argument means success is read from the status and the ResponseModel wrapper
     * alone, not from a payload.
     */
    @POST("https://wallet-api.example/site-api/loyalty-card/")
    Observable<Response<ResponseModel<Unit>>> addLoyaltyCard(@Body LoyalCardDetails loyalCardDetails);

    /**
     * The rating goes in the JSON body, and the campaign id goes in the path.
     */
    @POST("https://wallet-api.example/site-api/campaigns/{id}/rate")
    Observable<Response<ResponseModel<String>>> addRatingToSale(@Path("id") int id, @Body RatingBody rating);

    /**
     * Marking and unmarking a favorite share one path and differ only by verb: PUT here, DELETE in
     * deleteSaleFromFavorite.
     */
    @PUT("https://wallet-api.example/site-api/campaigns/{id}/favorite")
    Observable<Response<ResponseModel<String>>> addSaleToFavorite(@Path("id") int id);

    @GET("https://wallet-api.example/site-api/news")
    Observable<Response<ResponseModel<List<Campaign>>>> campaigns();

    /**
     * The newsId is the id of a Campaign returned by campaigns or getCampaignById.
     */
    @PUT("https://wallet-api.example/site-api/news/{newsId}/make-read")
    Observable<Response<ResponseModel>> campaignsAsRead(@Path("newsId") int id);

    /**
     * Takes the same CreatePaymentTemplate body as addFavourites, but puts the existing template
     * id in the path, so the template is replaced rather than created.
     */
    @PUT("favorites/{id}")
    Observable<Response<ResponseModel<FavoritesOpirations>>> changeFavourites(@Path("id") int id, @Body CreatePaymentTemplate createPaymentTemplate);

    /**
     * pan is a boxed Long, so a null value drops the number parameter and the request goes out
     * with no query.
     */
    @GET("https://wallet-api.example/site-api/check_bin")
    Observable<Response<ResponseModel<String>>> checkBin(@Query("number") Long pan);

    @GET("https://wallet-api.example/site-api/v1/cards/visa/check_card")
    Observable<Response<ResponseModel<String>>> checkVisaCard();

    @DELETE("common_acct/my/{code}")
    Observable<Response<ResponseModel<CommonAccount>>> closeCommonAccount(@Path("code") String code);

    /**
     * sessionId is a primitive long and cannot be null. The ids come from getActiveSessions.
     */
    @DELETE("https://wallet-api.example/site-api/userdata/sessions/{id}")
    Observable<Response<ResponseModel<String>>> closeSession(@Path("id") long sessionId);

    @POST("common_acct")
    Observable<Response<ResponseModel<CommonAccount>>> createCommonAccount(@Body CommonAccountCreate create);

    /**
     * Elcart cards are removed through the generic cards/{card_id} route, while Visa cards use the
     * separate delete_card route in deleteVisaCard.
     */
    @DELETE("https://wallet-api.example/site-api/v1/cards/{card_id}")
    Observable<Response<ResponseModel>> deleteElcart(@Path("card_id") int cardId);

    /**
     * cardId is a boxed Long. A null value makes Retrofit throw before any request, because path
     * arguments cannot be null.
     */
    @DELETE("https://wallet-api.example/site-api/loyalty-card/{cardId}/")
    Observable<Response<ResponseModel<Unit>>> deleteLoyaltyCard(@Path("cardId") Long cardId);

    @DELETE("favorites/{id}")
    Observable<Response<ResponseModel>> deletePaymentTemplate(@Path("id") int id);

    @DELETE("https://wallet-api.example/site-api/campaigns/{id}/favorite")
    Observable<Response<ResponseModel<String>>> deleteSaleFromFavorite(@Path("id") int id);

    @DELETE("https://wallet-api.example/site-api/v1/cards/visa/delete_card/{method_id}")
    Observable<Response<ResponseModel>> deleteVisaCard(@Path("method_id") int methodId);

    @GET("https://wallet-api.example/site-api/userdata/sessions")
    Observable<Response<ResponseModel<List<ActiveSession>>>> getActiveSessions();

    @GET("favorites")
    Observable<Response<ResponseModel<List<PaymentTemplate>>>> getAllPaymentTemplates();

    @GET("https://wallet-api.example/site-api/news/{id}")
    Observable<Response<ResponseModel<Campaign>>> getCampaignById(@Path("id") int id);

    @GET("https://wallet-api.example/site-api/users/cashback")
    Observable<Response<ResponseModel<CashBack>>> getCashBack();

    /**
     * Primitive booleans are always sent, as "true" or "false", so both filters appear on every
     * request.
     */
    @GET("categories")
    Observable<Response<ResponseModel<List<Category>>>> getCategories(@Query("transfer") boolean transfer, @Query("cashing_out") boolean cash_out);

    @GET("common_acct/{code}/phone")
    Observable<Response<ResponseModel<CommonAccount>>> getCommonAccountDetails(@Path("code") String code);

    @GET("common_acct/part")
    Observable<Response<ResponseModel<List<CommonAccount>>>> getCommonAccountsIParticipate();

    @GET("https://wallet-api.example/xapi/cvm/offers/")
    Observable<Response<ResponseModel<List<CvmOffer>>>> getCvmOffers();

    /**
     * The enum argument is turned into text by the converter, which by default uses toString,
     * giving the constant name unless the enum overrides it. The string map that comes back feeds
     * the card-registration step.
     */
    @GET("https://wallet-api.example/site-api/v1/cards/visa/add_card/order")
    Observable<Response<ResponseModel<Map<String, String>>>> getDataForRegisterCard(@Query("provider") VisaProvider provider);

    /**
     * Posts the same PayModel body as payment but returns a string map for confirmation instead of
     * a PaymentResponse.
     */
    @POST("https://wallet-api.example/site-api/v1/cards/visa/payment/order")
    Observable<Response<ResponseModel<Map<String, String>>>> getDataForVisaPaymentConfirmation(@Body PayModel payModel);

    /**
     * getHistory, getHistoryById and getHistoryFormDate all call orders/v1 and differ only in the
     * query filters they add. start and limit are passed through unchanged, and their paging
     * meaning is set by the server.
     */
    @GET("orders/v1")
    Observable<Response<ResponseModel<HistoryResponse>>> getHistory(@Query("from_dt") String fromDt,
                                                                    @Query("to_dt") String toDt,
                                                                    @Query("start") int start,
                                                                    @Query("limit") int limit
    );

    /**
     * Despite the method name, id goes into the service_id query parameter and not into the path.
     * All seven parameters are primitives, so each is always sent.
     */
    @GET("orders/v1")
    Observable<Response<ResponseModel<HistoryResponse>>> getHistoryById(@Query("from_dt") String fromDt,
                                                                        @Query("to_dt") String toDt,
                                                                        @Query("start") int start,
                                                                        @Query("limit") int limit, @Query("cashing_out") boolean cashing_out, @Query("transfer") boolean transfer, @Query("service_id") int id);

    /**
     * Cashback history returns a plain list of HistoryInfo rather than the HistoryResponse wrapper
     * that orders/v1 uses.
     */
    @GET("users/cashback/payments")
    Observable<Response<ResponseModel<List<HistoryInfo>>>> getHistoryCashBack(@Query("from_dt") String fromDt,
                                                                              @Query("to_dt") String toDt,
                                                                              @Query("start") int start,
                                                                              @Query("limit") int limit
    );

    /**
     * Adds the aggregation flag on top of the same filters as getHistoryById, without service_id.
     */
    @GET("orders/v1")
    Observable<Response<ResponseModel<HistoryResponse>>> getHistoryFormDate(@Query("from_dt") String fromDt,
                                                                            @Query("to_dt") String toDt,
                                                                            @Query("start") int start,
                                                                            @Query("limit") int limit, @Query("cashing_out") boolean cash_out, @Query("transfer") boolean transfer,@Query("aggregation") boolean aggregation);

    /**
     * Sends the same filter set as getHistoryFormDate, but to the cashback payments endpoint.
     */
    @GET("users/cashback/payments")
    Observable<Response<ResponseModel<List<HistoryInfo>>>> getHistoryFormDateCB(@Query("from_dt") String fromDt,
                                                                                @Query("to_dt") String toDt,
                                                                                @Query("start") int start,
                                                                                @Query("limit") int limit, @Query("cashing_out") boolean cash_out, @Query("transfer") boolean transfer,@Query("aggregation") boolean aggregation
    );

    /**
     * The fixed incoming=true in the path string is kept, and the four dynamic parameters are
     * appended after it. The resulting query is incoming=true, then from_dt, to_dt, start and
     * limit.
     */
    @GET("orders/v1?incoming=true")
    Observable<Response<ResponseModel<HistoryResponse>>> getIncomingPayments(@Query("from_dt") String fromDt,
                                                                       @Query("to_dt") String toDt,
                                                                       @Query("start") int start,
                                                                       @Query("limit") int limit
    );

    @GET("userdata/limits")
    Observable<Response<ResponseModel<List<AccountLimit>>>> getLimits();

    /**
     * Returns bare integer ids. The caller matches them against offers it already holds.
     */
    @GET("https://wallet-api.example/site-api/users/cashback/offerIds")
    Observable<Response<ResponseModel<List<Integer>>>> getListOfIds();

    @GET("https://wallet-api.example/site-api/users/localities")
    Observable<Response<ResponseModel<List<Locality>>>> getLocalities();

    @GET("https://wallet-api.example/site-api/loyalty-card/")
    Observable<Response<ResponseModel<List<LoyalCard2>>>> getLoyaltyCards();

    @GET("common_acct/my")
    Observable<Response<ResponseModel<List<CommonAccount>>>> getMyCommonAccounts();

    @GET("https://wallet-api.example/site-api/payment_methods/user")
    Observable<Response<ResponseModel<List<PaymentMethod>>>> getMyPaymentMethods();

    @GET("https://wallet-api.example/site-api/software/offers/unsigned")
    Observable<Response<ResponseModel<List<Offer>>>> getNewOffers();

    @GET("https://wallet-api.example/site-api/users/notifications")
    Observable<Response<ResponseModel<List<Notification>>>> getNotifications();

    /**
     * The payment id fills the path, and the result is a flat string map with no typed model.
     */
    @GET("payment/{id}/params")
    Observable<Response<ResponseModel<Map<String, String>>>> getPaymentDetails(@Path("id") int id);

    /**
     * The fixed fileType query selects the application document. The file arrives base64-encoded
     * inside a String, so the caller must decode it before use.
     */
    @GET("https://wallet-api.example/site-api/userdata/files/base64?fileType=APPLICATION")
    Observable<Response<ResponseModel<String>>> getPdfApplication();

    /**
     * mapType is an integer layer number placed in the path, and each layer returns its own list
     * of points.
     */
    @GET("https://wallet-api.example/site-api/locations/by_layer/{mapType}")
    Observable<Response<ResponseModel<List<BalanceMapPoint>>>> getPoints(@Path("mapType") int mapType);

    @GET("services/popular")
    Observable<Response<ResponseModel<List<Service>>>> getPopularServices();

    @GET("https://wallet-api.example/site-api/users/price-plan")
    Observable<Response<ResponseModel<PricePlan>>> getPricePlan();

    /**
     * Despite the method name, this reads the v1.3 balance endpoint and maps the reply to
     * BalanceModel.
     */
    @GET("https://wallet-api.example/site-api/v1.3/users/balance")
    Observable<Response<ResponseModel<BalanceModel>>> getReferralCode();

    @GET("https://wallet-api.example/site-api/referrals/count")
    Observable<Response<ResponseModel<ReferredCount>>> getReferredCount();

    @GET("https://wallet-api.example/site-api/campaigns/v2")
    Observable<Response<ResponseModel<List<Sale>>>> getSales();

    @GET("https://wallet-api.example/site-api/service_codes")
    Observable<Response<ResponseModel<List<ServiceCode>>>> getServiceCodes();

    @GET("https://wallet-api.example/site-api/service_codes/{service_code}")
    Observable<Response<ResponseModel<ServiceCode>>> getServiceIdByCode(@Path("service_code") String service_code);

    /**
     * There are two getServices overloads, and Java picks one from the argument types. This one
     * takes an int plus booleans and calls the relative services path. localityId is a boxed Long,
     * so a null value drops the locality_id parameter.
     */
    @GET("services")
    Observable<Response<ResponseModel<List<Service>>>> getServices(@Query("category_id") int categoryId,
                                                                   @Query("locality_id") Long localityId, @Query("transfer") boolean transfer, @Query("cashing_out") boolean cashing_out);

    /**
     * Passing two Strings selects this overload, which calls the absolute expenses endpoint and
     * returns Expenses rather than Service objects.
     */
    @GET("https://wallet-api.example/site-api/expenses")
    Observable<Response<ResponseModel<List<Expenses>>>> getServices(
            @Query("from_date") String fromDate, @Query("to_date") String toDate);

    /**
     * Calls the same services path as the first getServices overload, but with no category or flag
     * filters, only the optional locality.
     */
    @GET("services")
    Observable<Response<ResponseModel<List<Service>>>> getServicesAll(@Query("locality_id") Long localityId);

    /**
     * Reads settings from the same URL that saveSettings writes with PUT.
     */
    @GET("https://wallet-api.example/site-api/v1.2/users/settings")
    Observable<Response<ResponseModel<Settings>>> getSettings();

    /**
     * getUserInfo and getWalletUserInfo request the same path on two different hosts and decode
     * the same IdentifyResponse type.
     */
    @GET("https://wallet-api.example/site-api/users/identify/")
    Observable<Response<ResponseModel<IdentifyResponse>>> getUserInfo();

    @GET("https://wallet-api.example/xapi/multimedia/video/")
    Observable<Response<ResponseModel<List<VideoMaterial>>>> getVideos();

    @GET("https://wallet-main.example/site-api/users/identify/")
    Observable<Response<ResponseModel<IdentifyResponse>>> getWalletUserInfo();

    /**
     * The file name is sent as a query value, and the page content comes back as a String.
     */
    @GET("https://wallet-api.example/site-api/software/webview")
    Observable<Response<ResponseModel<String>>> getWebView(@Query("file_name") String fileName);

    /**
     * Multipart request in which data is a part named "data" carrying the RequestBody's own media
     * type. The three unnamed MultipartBody.Part arguments must each carry their own form name,
     * for example one built with createFormData. Parts are written in parameter order.
     */
    @Multipart
    @POST("https://wallet-api.example/site-api/users/identity/online/v3")
    Observable<Response<ResponseModel<String>>> identifyRegisteredUser(@Part("data") RequestBody userData,
                                                                       @Part MultipartBody.Part photo,
                                                                       @Part MultipartBody.Part photoLeft,
                                                                       @Part MultipartBody.Part photoRight);

    /**
     * The online v1 variant takes four images, adding frontSide between the photo and the two side
     * shots, in front of the same data part.
     */
    @Multipart
    @POST("https://wallet-api.example/site-api/users/identity/online/onoi/v1")
    Observable<Response<ResponseModel<String>>> identifyRegisteredUserOnoi(@Part("data") RequestBody userData,
                                                                       @Part MultipartBody.Part photo,
                                                                       @Part MultipartBody.Part frontSide,
                                                                       @Part MultipartBody.Part photoLeft,
                                                                       @Part MultipartBody.Part photoRight);

    /**
     * ids is a single string, so the caller must join several ids into it. Unlike the list in
     * acceptOffers, Retrofit does not expand it.
     */
    @PUT("https://wallet-api.example/site-api/users/notifications")
    Observable<Response<ResponseModel>> makeNotificationsRead(@Query("ids") String ids);

    /**
     * Creates an order with the PayModel body. Because each subscription posts again, a retried or
     * resubscribed Observable can submit the payment twice.
     */
    @POST("orders/v1/")
    Observable<Response<ResponseModel<PaymentResponse>>> payment(@Body PayModel payModel);

    /**
     * Each map entry becomes one form-encoded field. Retrofit rejects a null key or value with an
     * exception before sending.
     */
    @FormUrlEncoded
    @POST("payment/email/resend")
    Observable<Response<ResponseModel>> resendMeReceiptByEmail(@FieldMap Map<String, String> map);

    /**
     * The new values are sent as query parameters on a PUT with no body. Both are boxed, so
     * passing null for one omits it and sends only the other.
     */
    @PUT("https://wallet-api.example/site-api/v1.2/users/settings")
    Observable<Response<ResponseModel<Settings>>> saveSettings(@Query("current_method_id") Integer methodId, @Query("locality_id") Long localityId);

    /**
     * Uses GET, and the Response holds Unit directly rather than a ResponseModel. Only the status
     * code says whether the refill succeeded.
     */
    @GET("https://wallet-api.example/site-api/users/cashback/refill")
    Observable<Response<Unit>> sendCashBack(@Query("amount") int amount);

    /**
     * The Location object is serialized as the JSON body, and the server's reply is read as a
     * String.
     */
    @POST("https://wallet-api.example/site-api/user/location")
    Observable<Response<ResponseModel<String>>> sendLocation(@Body Location location);

    /**
     * Sends only the "data" part, with no images, unlike the two identity/online variants.
     */
    @Multipart
    @POST("https://wallet-api.example/site-api/users/identity")
    Observable<Response<ResponseModel<String>>> setUserData(@Part("data") RequestBody data);
}
