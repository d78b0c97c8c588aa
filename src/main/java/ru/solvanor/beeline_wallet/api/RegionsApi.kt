/*
 * Loads the address hierarchy one level at a time. Countries and regions come as flat lists,
 * districts are fetched for one region id, and villages for one district id, so a region must be
 * known before its districts and a district before its villages.
 */
package ru.solvanor.beeline_wallet.api

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.identification.Country
import ru.solvanor.beeline_wallet.entities.identification.District
import ru.solvanor.beeline_wallet.entities.identification.Region
import ru.solvanor.beeline_wallet.entities.identification.Village

interface RegionsApi {
    @GET("ate/countries")
    fun getCountries(): Observable<Response<ResponseModel<List<Country>>>>

    @GET("ate/regions")
    fun getRegions(): Observable<Response<ResponseModel<List<Region>>>>

    /**
     * regionId fills the path segment; for example, 5 gives ate/regions/5/districts.
     */
    @GET("ate/regions/{regionId}/districts")
    fun getDistricts(@Path("regionId") regionId: Int): Observable<Response<ResponseModel<List<District>>>>

    /**
     * districtId fills the path segment; for example, 12 gives ate/districts/12/villages.
     */
    @GET("ate/districts/{districtId}/villages")
    fun getVillages(@Path("districtId") districtId: Int): Observable<Response<ResponseModel<List<Village>>>>
}
