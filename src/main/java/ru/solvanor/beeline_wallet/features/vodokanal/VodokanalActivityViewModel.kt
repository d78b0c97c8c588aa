/*
 * Holds the water-account screen state across configuration changes by exposing the repository's
 * accounts and progress LiveData. It starts loading accounts as soon as it is created and owns the
 * disposables that the repository's requests use.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class VodokanalActivityViewModel(application: Application): AndroidViewModel(application) {

    private val disposables = CompositeDisposable()
    private val repo = VodokanalActivityRepo(App.getServiceAccountsAPI(), disposables)
    val accounts: LiveData<List<ServiceAccount>> = repo.accounts
    val progress: LiveData<Boolean> = repo.progress

    /**
     * Read once at creation; the activity resolves service codes against it, so changing the
     * payment method later is not reflected here.
     */
    val paymentMethod: PaymentMethod = CacheHelper.getActivePaymentMethod(application)

    init {
        repo.loadAccounts()
    }

    fun updateAccounts(){
        repo.loadAccounts()
    }

    fun deleteAccount(account: ServiceAccount) {
        repo.deleteAccount(account)
    }

    override fun onCleared() {
        super.onCleared()
        // Drops pending requests so their callbacks no longer update the repository after the
        // screen is gone.
        disposables.clear()
    }

}
