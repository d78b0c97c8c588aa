/*
 * Lets ViewModelProviders build the info screen's view model with the Application and account. It
 * ignores modelClass and always returns that type, cast unchecked to T.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class SeverElectroAccountInfoActivityVMFactory(val application: Application, val account: ServiceAccount) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SeverElectroAccountInfoActivityViewModel(application, account) as T
    }
}
