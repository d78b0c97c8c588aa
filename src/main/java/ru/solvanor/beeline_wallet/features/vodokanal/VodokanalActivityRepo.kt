/*
 * Loads and deletes service accounts through ServiceAccountsAPI and publishes the water accounts
 * and a loading flag as LiveData. Subscriptions go into the caller's CompositeDisposable, so the
 * owner decides when pending requests are dropped. Every load or delete sets progress to true and
 * clears it on both the result and the error path.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import retrofit2.Response
import ru.solvanor.beeline_wallet.api.ServiceAccountsAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class VodokanalActivityRepo(val api: ServiceAccountsAPI,
                            val disposables: CompositeDisposable) {

    /**
     * Only accounts whose serviceCode is listed here are published.
     */
    private val waterServices = arrayOf(
        "bishkek_vodocanal"
    )

    private val _accounts = MutableLiveData<List<ServiceAccount>>()
    /**
     * Starts at false, so observers see "not loading" before the first request.
     */
    private val _progress = MutableLiveData<Boolean>(false)
    val accounts: LiveData<List<ServiceAccount>> = _accounts
    val progress: LiveData<Boolean> = _progress

    fun loadAccounts() {
        _progress.postValue(true)
        disposables.add(api.getAllAccounts()
            .compose(ObserveOnMainThread())
            .subscribe(Consumer { this.onAccountsLoaded(it) }, Consumer {
                it.printStackTrace()
                _progress.postValue(false)
            }))
    }

    private fun onAccountsLoaded(response: Response<ResponseModel<List<ServiceAccount>>>){
        _progress.postValue(false)
        if(response.isSuccessful){
            if(response.body()?.status == ServerStatus.SUCCESS){
                // Keeps only water accounts; if the server returns both gas and water accounts,
                // only those coded bishkek_vodocanal reach observers.
                _accounts.postValue(response.body()!!.data.filter { waterServices.contains(it.serviceCode) })
                return
            }
        }
        // Any HTTP failure or non-SUCCESS status publishes an empty list, so the empty view
        // replaces stale items.
        _accounts.postValue(listOf())
    }

    fun deleteAccount(account: ServiceAccount) {
        _progress.postValue(true)
        disposables.add(api
            .deleteAccount(account.id)
            .compose(ObserveOnMainThread())
            .subscribe(Consumer { this.onAccountsDeleted(it, account.id) }, Consumer {
                it.printStackTrace()
                _progress.postValue(false)
            }))
    }

    private fun onAccountsDeleted(response: Response<ResponseModel<Unit>>, accountId: Long){
        _progress.postValue(false)
        if(response.isSuccessful){
            if(response.body()?.status == ServerStatus.SUCCESS){
                // Removes the deleted account locally so the list updates before the reload
                // completes.
                _accounts.postValue(_accounts.value?.filter { it.id != accountId })
            }
        }
        // Reloads regardless of whether the delete succeeded, so the server's list wins in the
        // end.
        loadAccounts()
    }

}
