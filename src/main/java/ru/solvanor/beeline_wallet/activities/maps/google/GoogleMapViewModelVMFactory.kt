/*
 * Creates GoogleMapViewModel from the stored application and activity, whatever class is
 * requested.
 */
package ru.solvanor.beeline_wallet.activities.maps.google

import android.app.Activity
import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GoogleMapViewModelVMFactory(
    val application: Application,
    val activity: Activity
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked, so it only holds when GoogleMapViewModel is the requested class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GoogleMapViewModel(application, activity) as T
    }
}
