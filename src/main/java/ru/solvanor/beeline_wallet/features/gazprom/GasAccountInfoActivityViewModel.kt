/*
 * Exposes the state of one service account's detail screen by delegating to
 * GasAccountInfoActivityRepo. The repo owns the LiveData fields that are re-exported here, and it
 * shares this model's CompositeDisposable. Loading starts as soon as the model is built, and
 * sendReadings passes the reading straight to the repo.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class GasAccountInfoActivityViewModel(
    application: Application,
    account: ServiceAccount
) :
    AndroidViewModel(application) {


    private val disposables = CompositeDisposable()

    private val repo = GasAccountInfoActivityRepo(
        App.getServiceAccountsAPI(),
        disposables,
        account
    )

    val account = repo.account
    val sendError = repo.sendError
    val sendSuccess = repo.sendSuccess
    val progress = repo.progress
    val accountUpdated = repo.accountUpdated
    val sendingReadingsActive = repo.sendingReadingsActive

    init {
        repo.loadDetails()
    }

    fun sendReadings(readings:Int){
        repo.sendReadings(readings)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

}
