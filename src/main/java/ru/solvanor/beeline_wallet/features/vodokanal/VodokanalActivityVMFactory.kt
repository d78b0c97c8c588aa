/*
 * Builds VodokanalActivityViewModel with the application and returns it cast to whatever ViewModel
 * class was requested.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VodokanalActivityVMFactory(val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return VodokanalActivityViewModel(application) as T
    }
}
