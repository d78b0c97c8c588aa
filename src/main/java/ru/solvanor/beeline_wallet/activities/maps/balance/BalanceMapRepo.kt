/*
 * Loads balance map points for one map type from the wallet API and exposes them as LiveData.
 * updateMapPoints subscribes to getPoints through ObserveOnMainThread and routes each emitted
 * response to updateMapPointsSuccess and any error to updateMapPointsError. Points and failures
 * travel on separate streams, so observers of mapPoints see only successful data.
 */
package ru.solvanor.beeline_wallet.activities.maps.balance

import android.app.Activity
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.balanceMaps.BalanceMapPoint
import ru.solvanor.beeline_wallet.utils.SingleLiveEvent

class BalanceMapRepo(
        val activity: Activity,
        val mapType: Int
) {
    /**
     * Collects the subscription made by each updateMapPoints call.
     */
    private val disposables = CompositeDisposable()
    private val mutableMapPoints = MutableLiveData<List<BalanceMapPoint>>()
    val mapPoints: LiveData<List<BalanceMapPoint>>
        get() = mutableMapPoints
    private val mutableMapPointsError = SingleLiveEvent<Throwable>()
    val mapPointsError: LiveData<Throwable>
        get() = mutableMapPointsError

    /**
     * Failures are logged and published through mapPointsError; mapPoints keeps its last value.
     */
    private fun updateMapPointsError(throwable: Throwable) {
        Log.d("updateMapPointsError: ", throwable.message.toString())
        mutableMapPointsError.value = throwable
    }

    /**
     * Publishes only when the response is non-null, HTTP-successful, has a body and reports
     * ServerStatus.SUCCESS; any other response is dropped without touching either stream. A null
     * data field is published as null.
     */
    private fun updateMapPointsSuccess(response: Response<ResponseModel<List<BalanceMapPoint>>>?) {
        if (response?.isSuccessful == true && response.body() != null) {
            if (response.body()?.status == ServerStatus.SUCCESS) {
                mutableMapPoints.value = response.body()?.data
            }
        }
    }

    fun updateMapPoints() {
        disposables.add(App.getWalletAPI(activity).getPoints(mapType)
                .compose(ObserveOnMainThread())
                .subscribeBy(
                        onError = this::updateMapPointsError,
                        onNext = this::updateMapPointsSuccess
                ))

    }
}
