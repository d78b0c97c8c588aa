/*
 * Requests ATM points near a location from App.googleMapAPI, handles the reply on the main thread
 * and publishes the point list through mapPoints. A reply whose status is OVER_QUERY_LIMIT leaves
 * the list untouched. Instead it shows a dialog that finishes the owning activity once
 * acknowledged. Each subscription is added to disposables.
 */
package ru.solvanor.beeline_wallet.activities.maps.google

import android.app.Activity
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPoint
import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPointData
import ru.solvanor.beeline_wallet.utils.SingleLiveEvent

import retrofit2.Response

class GoogleMapRepository(val activity: Activity) {
    private val disposables = CompositeDisposable()

    private val _mapPoints = MutableLiveData<List<GoogleMapPoint>>()
    val mapPoints: LiveData<List<GoogleMapPoint>>
        get() = _mapPoints
    private val _mapPointsError = SingleLiveEvent<Throwable>()
    val mapPointsError: LiveData<Throwable>
        get() = _mapPointsError

    /**
     * Compared with the status field of the reply body to detect the query-limit case.
     */
    private val OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT"


    private fun updateElcartError(it: Throwable) {
        Log.d("updateElcartError:", it.message.toString())
        _mapPointsError.value = it
    }

    private fun updateElcartSuccess(response: Response<GoogleMapPointData>) {
        Log.d("onMapGetPointsSuccess: ", "")
        // A null body makes the status null, so control reaches the else branch, where the null
        // check leaves mapPoints unchanged.
        if (response.body()?.status == OVER_QUERY_LIMIT) {
            val alertDialog = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.query_limit))
                .setMessage(activity.getString(R.string.retry_again_later))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok)) { dialog, _ ->
                    dialog.cancel()
                    // The dialog is not cancelable, so pressing this button is the only way to
                    // close it, and doing so also ends the activity.
                    activity.finish()
                }
                .create()
            alertDialog.show()
        } else
            if (response.body() != null) _mapPoints.value = response.body()?.results
    }

    fun updateElcartCashoutPoints(location: LatLng) {
        // The location goes out as "lat,lng", so 55.75 and 37.61 become "55.75,37.61".
        val s = App.googleMapAPI.getNearPoints(
            "atm",
            "TODO:REMOVE",
            GlobalContext.currentLanguage,
            "${location.latitude},${location.longitude}"
        ).compose(ObserveOnMainThread())
        disposables.add(
            s.subscribeBy(
                onError = ::updateElcartError,
                onNext = ::updateElcartSuccess
            )
        )
    }
}
