/*
 * Owns this screen's CompositeDisposable and repository, starts an account load during
 * construction and forwards refresh and delete calls unchanged. Clearing the disposables in
 * onCleared cancels requests still running when the view model is discarded.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class SeverElectroActivityViewModel(application: Application) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()
    private val repo = SeverElectroActivityRepo(App.getServiceAccountsAPI(), disposables)
    val accounts = repo.accounts
    val progress = repo.progress
    /**
     * Construction throws if getActivePaymentMethod returns null.
     */
    val paymentMethod: PaymentMethod = CacheHelper.getActivePaymentMethod(application)!!

    init {
        repo.loadAccounts()
    }

    fun updateAccounts() {
        repo.loadAccounts();
    }

    fun deleteAccount(account: ServiceAccount) {
        repo.deleteAccount(account)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
