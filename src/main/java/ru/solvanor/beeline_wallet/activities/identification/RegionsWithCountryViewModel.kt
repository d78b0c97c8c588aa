/*
 * Backs the identification pickers: it fetches countries, regions and, for a chosen region,
 * districts through RegionsApi, and publishes each list and its loading flag as LiveData.
 * initWithApi must run before any load call. Each load sets its flag, subscribes with results
 * observed on the main thread and keeps the subscription in the base class's disposables. The
 * matching handler then clears the flag and posts either the server list or an empty list.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.app.Application

import androidx.lifecycle.MutableLiveData

import kg.balance.online_bank.common.DisposableViewModel

import retrofit2.Response

import ru.solvanor.beeline_wallet.api.RegionsApi
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.identification.Country
import ru.solvanor.beeline_wallet.entities.identification.District
import ru.solvanor.beeline_wallet.entities.identification.Region
import ru.solvanor.beeline_wallet.entities.identification.Village

class RegionsWithCountryViewModel(app: Application) : DisposableViewModel(app) {
    /**
     * Set only by initWithApi; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var regionsApi: RegionsApi

    val countries = MutableLiveData<List<Country>>()
    val regions = MutableLiveData<List<Region>>()
    val districts = MutableLiveData<List<District>>()
    val villages = MutableLiveData<List<Village>>()

    /**
     * Each flag goes true when its request starts and back to false when its handler runs, on
     * success or failure.
     */
    val countriesLoading = MutableLiveData(false)
    val regionsLoading = MutableLiveData(false)
    val districtsLoading = MutableLiveData(false)
    val villagesLoading = MutableLiveData(false)

    /**
     * Counts district requests, so regionChanged can tell whether a response belongs to the newest
     * one.
     */
    private var districtsRequestId = 0

    fun initWithApi(regionsApi: RegionsApi) {
        this.regionsApi = regionsApi
    }

    // The getSelected* lookups return 0 when the list is not loaded or the position is invalid
    fun getSelectedRegionId(selectedItemPosition: Int): Int {
        return try {
            regions.value!![selectedItemPosition].id
        } catch (e: Exception) {
            0
        }
    }

    fun getSelectedDistrictId(selectedItemPosition: Int): Int {
        return try {
            districts.value!![selectedItemPosition].id
        } catch (e: Exception) {
            0
        }
    }

    fun getSelectedVillageId(selectedItemPosition: Int): Int {
        return try {
            villages.value!![selectedItemPosition].id
        } catch (e: Exception) {
            0
        }
    }

    fun getSelectedCountryCode(selectedItemPosition: Int): Int {
        return try {
            countries.value!![selectedItemPosition].id
        } catch (e: Exception) {
            0
        }
    }

    fun loadCountries() {
        countriesLoading.postValue(true)
        disposables.add(regionsApi.getCountries()
            .compose(ObserveOnMainThread())
            .subscribe(::onCountriesLoaded, ::onCountriesLoadError)
        )
    }

    fun loadRegions() {
        regionsLoading.postValue(true)
        disposables.add(regionsApi.getRegions()
            .compose(ObserveOnMainThread())
            .subscribe(::onRegionsLoaded, ::onRegionsLoadError)
        )
    }

    fun regionChanged(regionIndex: Int) {
        // Needs regions loaded and a valid index; otherwise this throws rather than returning 0
        // like the lookups above.
        val region = regions.value!![regionIndex]

        // Old districts and villages are cleared at once, so none from the previous region stay
        // selectable while the new list loads.
        districts.postValue(emptyList())
        villages.postValue(emptyList())

        districtsLoading.postValue(true)

        // Example: picking region A captures id 1, then picking B captures id 2 before A answers;
        // A's callbacks see 1 != 2 and are ignored, so A's districts never overwrite B's and
        // districtsLoading stays true until B answers.
        val requestId = ++districtsRequestId
        disposables.add(regionsApi.getDistricts(region.id)
            .compose(ObserveOnMainThread())
            .subscribe(
                { if (requestId == districtsRequestId) onDistrictsLoaded(it) },
                { if (requestId == districtsRequestId) onDistrictsLoadError(it) }
            )
        )
    }

    private fun onRegionsLoaded(response: Response<ResponseModel<List<Region>>>) {
        regionsLoading.postValue(false)

        // Success needs an HTTP success, a body and status SUCCESS; an HTTP error and a failure
        // status both take the error path.
        if (response.isSuccessful && response.body() != null && response.body()!!.status == ServerStatus.SUCCESS) {
            regions.postValue(response.body()!!.data)
        } else {
            onRegionsLoadError(Exception())
        }
    }

    private fun onRegionsLoadError(e: Throwable) {
        regionsLoading.postValue(false)
        // An empty list replaces the old one, so observers see no choices rather than stale ones.
        regions.postValue(emptyList())
    }

    private fun onCountriesLoaded(response: Response<ResponseModel<List<Country>>>) {
        countriesLoading.postValue(false)

        if (response.isSuccessful && response.body() != null && response.body()!!.status == ServerStatus.SUCCESS) {
            countries.postValue(response.body()!!.data)
        } else {
            onCountriesLoadError(Exception())
        }
    }

    private fun onCountriesLoadError(e: Throwable) {
        countriesLoading.postValue(false)
        countries.postValue(emptyList())
    }

    private fun onVillagesLoaded(response: Response<ResponseModel<List<Village>>>) {
        villagesLoading.postValue(false)

        if (response.isSuccessful && response.body() != null && response.body()!!.status == ServerStatus.SUCCESS) {
            villages.postValue(response.body()!!.data)
        } else {
            onVillagesLoadError(Exception())
        }
    }

    private fun onVillagesLoadError(e: Throwable) {
        villagesLoading.postValue(false)
        villages.postValue(emptyList())
    }

    /**
     * Reached only for the newest district request, because regionChanged drops older responses
     * first.
     */
    private fun onDistrictsLoaded(response: Response<ResponseModel<List<District>>>) {
        districtsLoading.postValue(false)

        if (response.isSuccessful && response.body() != null && response.body()!!.status == ServerStatus.SUCCESS) {
            districts.postValue(response.body()!!.data)
        } else {
            onDistrictsLoadError(Exception())
        }
    }

    private fun onDistrictsLoadError(e: Throwable) {
        districtsLoading.postValue(false)
        districts.postValue(emptyList())
    }
}
