/*
 * Loads a three-level location list (regions, then the districts of a chosen region, then the
 * villages of a chosen district) through LoansApi and publishes each level with its own loading
 * flag as LiveData. initWithApi must run before any load. Changing a selection clears the lower
 * levels, advances a request counter and starts a new fetch, and callbacks drop any answer whose
 * captured id no longer matches. An accepted failure of any kind ends loading and posts an empty
 * list for that level.
 */
package kg.balance.online_bank.pages.client.forms

import android.app.Application

import androidx.lifecycle.MutableLiveData

import kg.balance.online_bank.api.LoansApi
import kg.balance.online_bank.api.ObserveOnMainThread
import kg.balance.online_bank.api.ResponseModel
import kg.balance.online_bank.common.DisposableViewModel
import kg.balance.online_bank.models.District
import kg.balance.online_bank.models.Region
import kg.balance.online_bank.models.Village

import retrofit2.Response

class RegionsViewModel(app: Application): DisposableViewModel(app) {
    val regions: MutableLiveData<List<Region>> = MutableLiveData()
    val districts: MutableLiveData<List<District>> = MutableLiveData()
    val villages: MutableLiveData<List<Village>> = MutableLiveData()

    val regionsLoading = MutableLiveData(false)
    val districtsLoading = MutableLiveData(false)
    val villagesLoading = MutableLiveData(false)

    /**
     * Reading this before initWithApi has run throws UninitializedPropertyAccessException, so
     * every load depends on that call order.
     */
    private lateinit var loansApi: LoansApi

    // Identifies the latest district request; results of earlier ones are ignored.
    private var districtsRequestId = 0
    // Identifies the latest village request; a region or district change makes earlier ones stale.
    private var villagesRequestId = 0

    fun initWithApi(loansApi: LoansApi) {
        this.loansApi = loansApi
    }

    /**
     * A result counts only if the HTTP call succeeded, a body exists and its status is exactly
     * "SUCCESS". Anything else goes to the error path, so the list is cleared rather than left
     * holding the previous region's districts.
     */
    private fun onDistrictsLoaded(response: Response<ResponseModel<List<District>>>) {
        districtsLoading.postValue(false)

        if (response.isSuccessful
            && response.body() != null
            && response.body()!!.status == "SUCCESS") {
            districts.postValue(response.body()!!.data)
        } else onDistrictsLoadError(java.lang.Exception())
    }

    private fun onDistrictsLoadError(e: Throwable) {
        districtsLoading.postValue(false)

        districts.postValue(listOf())
    }

    private fun onRegionsLoaded(response: Response<ResponseModel<List<Region>>>) {
        regionsLoading.postValue(false)
        if (response.isSuccessful
            && response.body() != null
            && response.body()!!.status == "SUCCESS") {
            regions.postValue(response.body()!!.data)
        } else onRegionsLoadError(java.lang.Exception())
    }

    private fun onRegionsLoadError(e: Throwable) {
        regionsLoading.postValue(false)

        regions.postValue(listOf())
    }

    private fun onVillagesLoaded(response: Response<ResponseModel<List<Village>>>) {
        villagesLoading.postValue(false)
        if (response.isSuccessful
            && response.body() != null
            && response.body()!!.status == "SUCCESS") {
            villages.postValue(response.body()!!.data)
        } else onVillagesLoadError(java.lang.Exception())
    }

    private fun onVillagesLoadError(e: Throwable) {
        villagesLoading.postValue(false)

        villages.postValue(listOf())
    }

    /**
     * The loading flag is raised before subscribing. The subscription is kept in the base class's
     * disposables. No request id is checked here, so the results of overlapping calls are each
     * posted in arrival order.
     */
    fun loadRegions() {
        regionsLoading.postValue(true)

        disposables.add(
            loansApi
                .getRegions()
                .compose(ObserveOnMainThread())
                .subscribe ({
                    onRegionsLoaded(it)
                }, {
                    onRegionsLoadError(it)
                })
        )
    }

    fun regionChanged(regionIndex: Int) {
        // Throws before any state changes if regions has no value yet or the index is out of
        // range.
        val region = regions.value!![regionIndex]

        districts.postValue(listOf())
        villages.postValue(listOf())

        districtsLoading.postValue(true)

        // Picking region A and then B quickly gives them ids 2 and 3, for example. When A's reply
        // arrives, 2 ≠ 3, so it is dropped. Bumping the village counter makes a still-running
        // village fetch stale, and its loading flag is cleared because no village request is
        // pending.
        val requestId = ++districtsRequestId
        villagesRequestId++
        villagesLoading.postValue(false)

        disposables.add(
            loansApi
                .getDistricts(region.codes)
                .compose(ObserveOnMainThread())
                .subscribe({
                    if (requestId == districtsRequestId) onDistrictsLoaded(it)
                }, {
                    if (requestId == districtsRequestId) onDistrictsLoadError(it)
                })
        )
    }

    fun districtChanged(regionIndex: Int, districtIndex: Int) {
        val region = regions.value!![regionIndex]
        // The index must refer to the district list currently held in districts.value.
        val district = districts.value!![districtIndex]

        villages.postValue(listOf())
        villagesLoading.postValue(true)

        val requestId = ++villagesRequestId
        disposables.add(
            loansApi
                .getVillages(region.codes, district.codes)
                .compose(ObserveOnMainThread())
                .subscribe ({
                    if (requestId == villagesRequestId) onVillagesLoaded(it)
                }, {
                    if (requestId == villagesRequestId) onVillagesLoadError(it)
                })
        )
    }

    /**
     * A missing list or an out-of-range position, such as -1 when nothing is selected, yields 0
     * instead of throwing.
     */
    fun getSelectedRegionCode(selectedItemPosition: Int) = try { regions.value!![selectedItemPosition].codes } catch (ignored: Exception) { 0 }

    fun getSelectedDistrictCode(selectedItemPosition: Int) = try { districts.value!![selectedItemPosition].codes } catch (ignored: Exception) { 0 }

    /**
     * Villages follow the same rule: a failed lookup yields 0.
     */
    fun getSelectedVillageCode(selectedItemPosition: Int) = try { villages.value!![selectedItemPosition].codes } catch (ignored: Exception) { 0 }
}
