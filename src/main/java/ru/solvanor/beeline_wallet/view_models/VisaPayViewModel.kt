/*
 * Lets the UI check a Visa card and fetch card registration data through VisaPayRepository, with
 * the caller passing a WalletAPI on each call. Results and request status come back as LiveData.
 * The repository shares this view model's CompositeDisposable, which onCleared clears.
 */
package ru.solvanor.beeline_wallet.view_models

import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.activities.visamc.CheckCardStatus
import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.entities.VisaProvider
import ru.solvanor.beeline_wallet.repositories.VisaPayRepository

class VisaPayViewModel : BaseViewModel() {
    val disposables = CompositeDisposable()
    override val repository
        get() = baseRepository
    /**
     * If this var is reassigned, repository, status, messageById and cardCheckedStatus move to the
     * new instance, because each reads it on every access.
     */
    var baseRepository: VisaPayRepository = VisaPayRepository(disposables)
    // Taken once from the initial repository
    val dataForRegisterCard: LiveData<Map<String, String>> = baseRepository.dataForRegisterCard

    /**
     * The outcome is delivered through cardCheckedStatus, not returned.
     */
    fun checkVisaCard(walletApi: WalletAPI) {
        baseRepository.checkVisaCard(walletApi)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    val cardCheckedStatus: LiveData<CheckCardStatus>
        get() = baseRepository.cardChecked

    fun getDataForRegisterCard(walletAPI: WalletAPI, provider: VisaProvider) {
        baseRepository.getDataForRegisterCard(walletAPI, provider)
    }
}
