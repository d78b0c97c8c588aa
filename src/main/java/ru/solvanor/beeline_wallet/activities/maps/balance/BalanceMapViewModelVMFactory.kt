/*
 * Supplies the application, map type and activity that BalanceMapViewModel needs; create ignores
 * modelClass and casts unchecked, so request only BalanceMapViewModel from it.
 */
package ru.solvanor.beeline_wallet.activities.maps.balance

import android.app.Activity
import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BalanceMapViewModelVMFactory(
        val application: Application,
        val mapType: Int,
        val activity: Activity
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BalanceMapViewModel(application, mapType, activity) as T
    }
}
