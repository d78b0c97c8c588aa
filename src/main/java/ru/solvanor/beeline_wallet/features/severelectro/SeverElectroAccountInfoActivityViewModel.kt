/*
 * Holds the state for one account's detail screen by handing the shared API, its disposables and
 * the given account to a repo, then exposing that repo's LiveData as its own.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class SeverElectroAccountInfoActivityViewModel(application: Application, account: ServiceAccount) : AndroidViewModel(application) {

    val account: LiveData<ServiceAccount>
    val progress: LiveData<Boolean>
    val accountUpdated: LiveData<Boolean>

    private val disposables = CompositeDisposable()
    private val repo: SeverElectroAccountInfoActivityRepo

    init {
        val api = App.getServiceAccountsAPI()
        repo = SeverElectroAccountInfoActivityRepo(api, disposables, account)
        this.account = repo.account
        this.progress = repo.progress
        this.accountUpdated = repo.accountUpdated
        // Loading starts only after all three fields are assigned, and LiveData keeps its latest
        // value, so observers attached later still receive the result.
        repo.loadDetails()
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

}
