/*
 * Passes the application and service code to the add-account view model's constructor; modelClass
 * is ignored, so every request gets that view model through an unchecked cast.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AddVodokanalAccountActivityVMFactory(val application: Application, val serviceCode: String) :
        ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = AddVodokanalAccountActivityViewModel(application, serviceCode) as T
}
