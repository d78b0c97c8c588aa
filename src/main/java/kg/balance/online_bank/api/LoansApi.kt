/*
 * Describes the loans server's endpoints for Retrofit, whose implementation OnlineBank.initialize
 * creates, so none can be called before that. Every call returns an Observable of the raw Response
 * around a ResponseModel, so a caller sees the HTTP status as well as the server's own status and
 * message. Paths are relative to the loans base URL; company-scoped ones take the company code
 * and, for transactions, the application id too.
 */
package kg.balance.online_bank.api

import io.reactivex.Observable
import kg.balance.online_bank.models.ClientData
import kg.balance.online_bank.models.Company
import kg.balance.online_bank.models.DocumentInfo
import kg.balance.online_bank.models.District
import kg.balance.online_bank.models.LoanApplication
import kg.balance.online_bank.models.Region
import kg.balance.online_bank.models.RequestApplication
import kg.balance.online_bank.models.RequestTransaction
import kg.balance.online_bank.models.Transaction
import kg.balance.online_bank.models.Village
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The loans server. The client is the signed-in user (found by the token); applications and
 * transactions belong to one lending company, named by its code.
 */
interface LoansApi {

    /**
     * Takes no parameters; the Authorization header added by OnlineBank's interceptor is what
     * tells the server whose data to return.
     */
    @GET("client")
    fun getClient(): Observable<Response<ResponseModel<ClientData>>>

    /**
     * POST creates the client record; PUT at the same path, below, changes it. Both send the whole
     * ClientData.
     */
    @POST("client")
    fun registerClient(@Body client: ClientData): Observable<Response<ResponseModel<ClientData>>>

    @PUT("client")
    fun updateClient(@Body client: ClientData): Observable<Response<ResponseModel<ClientData>>>

    /**
     * Declared as a property, so it is read as companies; each read builds a new request.
     */
    @get:GET("companies")
    val companies: Observable<Response<ResponseModel<List<Company>>>>

    @GET("companies/{code}/applications")
    fun getCompanyApplications(@Path("code") code: Int): Observable<Response<ResponseModel<List<LoanApplication>>>>

    /**
     * The documents the company asks for a loan of the given sum, each with whether the client has
     * uploaded it.
     */
    @GET("companies/{code}/required_docs")
    fun getRequiredDocs(@Path("code") code: Int, @Query("sum") sum: Int): Observable<Response<ResponseModel<List<DocumentInfo>>>>

    @POST("companies/{code}/applications")
    fun createApplication(@Path("code") code: Int, @Body application: RequestApplication): Observable<Response<ResponseModel<LoanApplication>>>

    /**
     * The application id is a Long while the company code is an Int; both go into the path.
     */
    @GET("companies/{code}/applications/{applicationId}/transactions")
    fun getTransactions(@Path("code") code: Int, @Path("applicationId") applicationId: Long): Observable<Response<ResponseModel<List<Transaction>>>>

    @POST("companies/{code}/applications/{applicationId}/transactions")
    fun createTransaction(
        @Path("code") code: Int,
        @Path("applicationId") applicationId: Long,
        @Body transaction: RequestTransaction
    ): Observable<Response<ResponseModel<Transaction>>>

    /**
     * Address lookup narrows in three steps: all regions, then one region's districts, then one
     * district's villages, which needs the region code as well.
     */
    @GET("regions")
    fun getRegions(): Observable<Response<ResponseModel<List<Region>>>>

    @GET("regions/{regionCode}/districts")
    fun getDistricts(@Path("regionCode") regionCode: Int): Observable<Response<ResponseModel<List<District>>>>

    @GET("regions/{regionCode}/districts/{districtCode}/villages")
    fun getVillages(
        @Path("regionCode") regionCode: Int,
        @Path("districtCode") districtCode: Int
    ): Observable<Response<ResponseModel<List<Village>>>>
}
