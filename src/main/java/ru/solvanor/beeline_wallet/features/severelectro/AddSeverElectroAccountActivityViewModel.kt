/*
 * Holds the account being added and passes the repo's error, success and progress LiveData to the
 * screen. The repo shares this model's CompositeDisposable, so clearing it in onCleared stops any
 * pending add request.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.bazinga.ErrorMessage
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class AddSeverElectroAccountActivityViewModel(application: Application, val serviceCode: String) : AndroidViewModel(application) {
    /**
     * Built from an empty string and sent unchanged by addNewAccount, so it must be filled in
     * before that call.
     */
    val account = ServiceAccount("")

    private val disposables = CompositeDisposable()
    private val repo = AddSeverElectroAccountRepo(App.getServiceAccountsAPI(), disposables)
    val error: LiveData<ErrorMessage> = repo.error
    val success: LiveData<Boolean> = repo.success
    val progress: LiveData<Boolean> = repo.progress

    fun addNewAccount(){
        repo.addNewAccount(account)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
