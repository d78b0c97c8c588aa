/*
 * Gives the activity the repository's LiveData, so the data survives configuration changes. The
 * repository, and therefore its initial requests, is created once per ViewModel. Its subscriptions
 * go into this ViewModel's CompositeDisposable, which onCleared clears so pending requests stop.
 */
package ru.solvanor.beeline_wallet.features.referral

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.ReferredCount

class ReferralCodeViewModel(application: Application): AndroidViewModel(application){
    private val disposables = CompositeDisposable()


    val myReferralCode : LiveData<String>
    val myReferredCount : LiveData<ReferredCount>

    private val repository : ReferralCodeRepository

    init {
        val walletAPI = App.getWalletAPI(application)
        repository = ReferralCodeRepository(walletAPI, application, disposables)

        myReferralCode = repository.referralCode
        myReferredCount = repository.referredCount
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
