/*
 * Supplies the uuid that OptimaActivityViewModel needs, which the default AndroidViewModelFactory
 * cannot pass.
 */
package ru.solvanor.beeline_wallet.activities

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OptimaFactory(
        val application: Application,
        val uuid: String
) : ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored: every request returns an OptimaActivityViewModel cast to T.
        return OptimaActivityViewModel(application, uuid) as T
    }
}
