/*
 * Holds the account being entered and hands it to a repository that shares this model's disposable
 * container; error, success and progress are the repository's own LiveData, exposed unchanged.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.bazinga.ErrorMessage
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class AddVodokanalAccountActivityViewModel(application: Application, val serviceCode: String) : AndroidViewModel(application) {
    val account = ServiceAccount("")
    private val disposables = CompositeDisposable()
    private val repo: AddVodokanalAccountRepo = AddVodokanalAccountRepo(
            App.getServiceAccountsAPI(),
            disposables)

    val error: LiveData<ErrorMessage> = repo.error
    val success: LiveData<Boolean> = repo.success
    val progress: LiveData<Boolean> = repo.progress

    fun addNewAccount() = repo.addNewAccount(account)

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes the pending add request, so no result is handled after the view model
        // is gone.
        disposables.clear()
    }
}
