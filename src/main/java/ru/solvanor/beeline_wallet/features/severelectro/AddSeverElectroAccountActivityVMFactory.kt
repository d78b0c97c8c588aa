/*
 * Builds the add-account view model with the application and service code, which the default
 * factory cannot pass.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AddSeverElectroAccountActivityVMFactory(val application: Application, val serviceCode: String): ViewModelProvider.Factory{
    /**
     * modelClass is ignored; this view model is always returned, cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AddSeverElectroAccountActivityViewModel(this.application, this.serviceCode) as T
    }
}
