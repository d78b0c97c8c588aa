/*
 * Loads the catalog's categories and popular services, each from a local cache when it can and
 * from the wallet API when it must, and publishes both through LiveData. Results are delivered
 * with postValue, and every Rx subscription goes into the disposables passed in, so the owner of
 * that container decides when pending requests stop.
 */
package ru.solvanor.beeline_wallet.features.catalog

import android.content.Context
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class CatalogRepo(val disposables: CompositeDisposable) {

    /**
     * Gets an empty list on any failure, so an observer cannot tell a failed load from a server
     * with no popular services.
     */
    val populars = MutableLiveData<List<Service>>()

    val categories = MutableLiveData<List<Category>>()


    // Replaces the returned services with the locally known ones of the same id
    private fun onPopularsLoad(context: Context, response: Response<ResponseModel<List<Service>>>) {
        // The server is read when the response arrives, not when the request was sent, so a
        // payment method switched in between decides how the services are tagged.
        val server = CacheHelper.getActivePaymentMethod(context).type.server
        if (response.isSuccessful && response.body()?.data != null) {
            val populars: ArrayList<Service> = ArrayList()
            // Ids with no local match are dropped: a response with ids 5, 9 and 12, where only 5
            // and 12 are known locally, yields two services in server order.
            for (p in response.body()!!.data) {
                val service = ServicesUtil.getServiceById(p.id)
                if (service != null) {
                    populars.add(service)
                }
            }
            // Each service is tagged with the current server before saving, so the cached list
            // carries the tag as well.
            for (popular in populars) {
                popular.server = server
            }
            CacheHelper.savePopulars(context, populars)
            this.populars.postValue(populars)
        } else {
            // An unsuccessful status or a missing body takes the same path as a network error.
            onPopularsLoadError(Exception())
        }
    }

    private fun onPopularsLoadError(e: Throwable) {
        populars.postValue(emptyList())
    }

    fun loadData(context: Context) {
        val server = CacheHelper.getActivePaymentMethod(context).type.server
        // Categories are cached per server, so switching the active payment method can miss the
        // cache and force a fetch.
        val categories = CacheHelper.loadCategoriesFromCache(context, server)
        if (categories.isNotEmpty()) {
            this.categories.postValue(categories)
        } else {
            disposables.add(App.getWalletAPI(context).getCategories(false, false)
                    .compose(ObserveOnMainThread())
                    .subscribe(Consumer { response: Response<ResponseModel<List<Category>>> ->
                        if (response.body() != null) {
                            // Retrofit leaves body() null on a non-2xx status, so such a response
                            // posts nothing and observers get no categories value at all.
                            this.categories.postValue(response.body()!!.data)
                        }
                    }, Consumer {
                        // Only a thrown error, such as a network failure, reaches this branch.
                        this.categories.postValue(emptyList())
                    })
            )
        }
        // This check is independent of the categories branch above, so one list can come from
        // cache while the other is fetched.
        if (CacheHelper.popularsNeedsUpdate(context)) {
            disposables.add(App.getWalletAPI(context).popularServices
                    .compose(ObserveOnMainThread())
                    .subscribe(
                            Consumer { response -> onPopularsLoad(context, response) },
                            Consumer { onPopularsLoadError(it) })
            )
        } else {
            populars.postValue(CacheHelper.getPopulars(context))
        }
    }
}
