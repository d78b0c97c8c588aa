/*
 * Holds a BalanceMapRepo for one map type and hands its LiveData and refresh call to the screen.
 */
package ru.solvanor.beeline_wallet.activities.maps.balance

import android.app.Activity
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.entities.balanceMaps.BalanceMapPoint

class BalanceMapViewModel(
        application: Application,
        mapType: Int,
        val activity: Activity
        ) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()
    private val repo = BalanceMapRepo(activity, mapType)
    /**
     * Both fields point at the repo's own LiveData objects, so each value the repo sets reaches
     * observers of the ViewModel directly.
     */
    var mapPoints: LiveData<List<BalanceMapPoint>>? = repo.mapPoints
    val mapPointsError: LiveData<Throwable> = repo.mapPointsError

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun updateMapPoints() = repo.updateMapPoints()
}
