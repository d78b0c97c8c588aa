/*
 * Builds the screen's view model with the application and the chosen account, ignoring which class
 * is requested.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class GasAccountInfoActivityVMFactory(val application: Application, val account: ServiceAccount): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The result is cast unchecked to the requested type, whatever modelClass is.
        return GasAccountInfoActivityViewModel(application, account) as T
    }
}
