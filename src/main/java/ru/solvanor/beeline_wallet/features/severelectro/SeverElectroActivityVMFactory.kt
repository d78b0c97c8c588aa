/*
 * Returns a SeverElectroActivityViewModel built from the stored Application, whatever model class
 * is requested.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SeverElectroActivityVMFactory(val application: Application) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SeverElectroActivityViewModel(application) as T
    }

}
