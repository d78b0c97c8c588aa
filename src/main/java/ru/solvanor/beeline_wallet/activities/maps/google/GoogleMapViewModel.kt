/*
 * Wraps a GoogleMapRepository built from the given activity and exposes its point list.
 * updatePoints converts a platform Location to a LatLng and passes it to the repository, and the
 * result arrives later through mapPoints.
 */
package ru.solvanor.beeline_wallet.activities.maps.google

import android.app.Activity
import android.app.Application
import android.location.Location

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.google.android.gms.maps.model.LatLng

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.entities.googleMaps.GoogleMapPoint

class GoogleMapViewModel(application: Application, activity: Activity) :
    AndroidViewModel(application) {
    private val repo = GoogleMapRepository(activity)
    private val disposables = CompositeDisposable()

    var mapPoints: LiveData<List<GoogleMapPoint>>? = repo.mapPoints
    val mapPointsError: LiveData<Throwable> = repo.mapPointsError

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Returns at once, and the points appear only when mapPoints updates.
     */
    fun updatePoints(userLocation: Location) {
        repo.updateElcartCashoutPoints(LatLng(userLocation.latitude, userLocation.longitude))
    }

}
