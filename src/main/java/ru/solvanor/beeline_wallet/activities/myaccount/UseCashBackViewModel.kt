/*
 * Exposes the cash-back repository's success and message streams to the UI and passes a cash-back
 * amount on to it. The repository uses this model's disposable container for its subscriptions.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App

class UseCashBackViewModel(app: Application) : AndroidViewModel(app) {
    private val disposables = CompositeDisposable()
    val repo = UseCashBackRepo(App.getWalletAPI(app), disposables)
    val successAnswer =  repo.successAnswer
    val message = repo.message

    fun sendCashBack(sum: Double) {
        repo.sendCashBack(sum)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

}
