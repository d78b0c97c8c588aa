/*
 * Builds the add-account view model from the application and service code, because the default
 * factory cannot pass constructor arguments.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AddGazAccountActivityVMFactory(val application: Application, val serviceCode:String): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AddGazAccountActivityViewModel(application,serviceCode) as T
    }

}
