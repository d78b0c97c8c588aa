/*
 * Supplies one category's services to a LiveData, first from local cache and then from the wallet
 * API. getAllServices posts the cached list at once and then subscribes to the network call. A
 * successful response is stamped with the active payment method's server, saved back to the
 * category cache and posted in place of the cached list, while an error posts an empty list. The
 * owner cancels pending calls through disposeAll.
 */
package ru.solvanor.beeline_wallet.activities.payments

import android.content.Context

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class ServiceActivityRepo {

    /**
     * Collects every getServices subscription so disposeAll can cancel requests still in flight;
     * clear leaves the container usable for later calls.
     */
    private val compositeDisposable = CompositeDisposable()
    val services: MutableLiveData<List<Service>> = MutableLiveData()

    fun disposeAll() {
        this.compositeDisposable.clear()
    }

    fun getAllServices(context: Context, categoryId: Int) {
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(context)
        // The category cache is looked up by both the payment method's server and the category id,
        // so a different active payment method reads a different list.
        var list = CacheHelper.getServicesForCategory(context, activePaymentMethod.type.server, categoryId)
        if (list.isEmpty()) {
            // Fall back to the full cached catalogue filtered by category
            val services = CacheHelper.loadServicesFromCache(context, activePaymentMethod.type.server)
            list = services.filter { it.categoryId == categoryId }
        }

        // Posted before the request starts so the screen fills immediately; if neither cache has
        // entries this posts an empty list.
        this.services.postValue(list)

        val cachedSettings = CacheHelper.getSettings(context)

        compositeDisposable.add(App.getWalletAPI(context)
            .getServices(categoryId, cachedSettings?.localityId, false, false)
            .compose(ObserveOnMainThread())
            .subscribeBy(
                onError = {
                    getAllServicesError(it)
                },
                onNext = {
                    getAllServicesSuccess(it, context, activePaymentMethod, categoryId)
                }
            ))
    }

    private fun getAllServicesSuccess(response: Response<ResponseModel<List<Service>>>, context: Context, activePaymentMethod: PaymentMethod, categoryId: Int) {
        val model = response.body()
        // A failed HTTP response or a non-SUCCESS status posts nothing, so the cached list stays
        // on screen.
        if (model != null && response.isSuccessful) {
            if (model.status == ServerStatus.SUCCESS) {
                val serverId = activePaymentMethod.type.server

                val list = ServicesUtil.checkProvider(model.data, activePaymentMethod.type.server)

                for (service in list) {
                    service.server = serverId
                }

                CacheHelper.saveServicesForCategory(context, activePaymentMethod.type.server, list, categoryId)
                services.postValue(list)
            }
        }
    }

    private fun getAllServicesError(throwable: Throwable) {
        services.postValue(listOf())
    }
}
