/*
 * Keeps the form's account object and exposes the repository's progress, error and success streams
 * to the screen as read-only LiveData. The repository uses this model's CompositeDisposable, so
 * onCleared cancels any pending add request.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.bazinga.ErrorMessage
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class AddGazAccountActivityViewModel(application: Application, val serviceCode: String) : AndroidViewModel(application) {
    /**
     * Starts blank; the activity fills in its fields before each addNewAccount call.
     */
    val account = ServiceAccount("")
    private val disposables = CompositeDisposable()
    private val repo = AddGasAccountRepo(App.getServiceAccountsAPI(), disposables)
    val error: LiveData<ErrorMessage> = repo.error
    val success: LiveData<Boolean> = repo.success
    val progress: LiveData<Boolean> = repo.progress

    fun addNewAccount() {
        repo.addNewAccount(account)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
