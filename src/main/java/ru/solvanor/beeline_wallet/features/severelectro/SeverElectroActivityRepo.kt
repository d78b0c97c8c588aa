/*
 * Fetches all service accounts from the API, keeps only those whose service code is in a fixed
 * list, and publishes the result and a busy flag as read-only LiveData. Each load or delete sets
 * the progress flag to true before subscribing and back to false on both the success and error
 * paths. A delete first removes the account from the current list when the server reports success,
 * then reloads from the API whatever the outcome. Subscriptions go into the caller's
 * CompositeDisposable, so clearing it cancels pending requests.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.api.ServiceAccountsAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class SeverElectroActivityRepo(val api: ServiceAccountsAPI, val disposables: CompositeDisposable) {

    /**
     * Service codes kept by onAccountsLoaded; with a single entry, every account with any other
     * code is dropped.
     */
    private val electroServices = arrayOf("severelectro_bishkek")

    private val _accounts = MutableLiveData<List<ServiceAccount>>()
    private val _progress = MutableLiveData(false)

    val accounts: LiveData<List<ServiceAccount>>
        get() = _accounts

    val progress: LiveData<Boolean>
        get() = _progress

    fun loadAccounts() {
        _progress.postValue(true)
        disposables.add(api.getAllAccounts()
            .compose(ObserveOnMainThread())
            .subscribe(
                { response -> onAccountsLoaded(response) }, {
                    it.printStackTrace()
                    // On a network error only the flag is lowered; the account list keeps its last
                    // value.
                    _progress.postValue(false)
                }
            )
        )
    }


    fun deleteAccount(account: ServiceAccount) {
        _progress.postValue(true)
        disposables.add(api.deleteAccount(account.id)
            .compose(ObserveOnMainThread())
            .subscribe(
                { response -> onAccountsDeleted(response, account.id) }, {
                    it.printStackTrace()
                    _progress.postValue(false)
                }
            )
        )
    }

    private fun onAccountsLoaded(response: Response<ResponseModel<List<ServiceAccount>>>) {
        _progress.postValue(false)
        // The body is read only when status equals SUCCESS, which the safe call makes false for a
        // null body, so the !! below cannot meet null.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            val allAccounts = response.body()!!.data;
            val electroAccounts = ArrayList<ServiceAccount>()
            for (account in allAccounts) {
                // Example: accounts with codes severelectro_bishkek, gas and severelectro_bishkek
                // yield a list of the two matching accounts, in server order.
                if (electroServices.contains(account.serviceCode)) {
                    electroAccounts.add(account)
                }
            }
            _accounts.postValue(electroAccounts)
        } else {
            // A failed HTTP status or a non-SUCCESS server status clears the list rather than
            // keeping the old one.
            _accounts.postValue(emptyList())
        }
    }

    private fun onAccountsDeleted(response: Response<ResponseModel<Unit>>, accountId: Long) {
        _progress.postValue(false)
        if (response.isSuccessful) {
            if (response.body()?.status == ServerStatus.SUCCESS) {
                // Filters the list currently held, e.g. ids 5, 7, 9 with accountId 7 leaves 5 and
                // 9.
                _accounts.postValue(accounts.value?.filterNot { it.id == accountId })
            }
        }
        // Runs even when the delete failed, so the list is always refreshed from the server, and
        // progress goes back to true right after being set false.
        loadAccounts()
    }

}
