/*
 * Loads and deletes the user's service accounts through ServiceAccountsAPI and publishes the
 * results as LiveData for the gas accounts screen. Each request sets progress to true and adds its
 * subscription to the caller's CompositeDisposable. Progress is set back to false on both the
 * success path and the error path. Only accounts whose service code is one of the five gas codes
 * are kept.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.api.ServiceAccountsAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount

class GazpromActivityRepo(
    val serviceAccountsAPI: ServiceAccountsAPI,
    val disposables: CompositeDisposable
) {
    private val _accounts = MutableLiveData<List<ServiceAccount>>()
    private val _progress = MutableLiveData(false)

    val accounts: LiveData<List<ServiceAccount>> = _accounts
    val progress: LiveData<Boolean> = _progress

    private val gasServices =
        arrayOf("bishkekgas", "oshgas", "jalalabadgas", "batkengas", "chuigas")

    private fun onAccountsDeleted(
        response: Response<ResponseModel<Unit>>,
        accountId: Long
    ) {
        _progress.postValue(false)
        if (response.isSuccessful)
            if (response.body()?.status == ServerStatus.SUCCESS) {
                _accounts.postValue(_accounts.value?.filter { it.id != accountId })
            }
        // A reload follows every delete response, whatever its outcome, so the list ends up
        // matching the server; the filter above only removes the deleted id ahead of that reload.
        loadAccounts()
    }

    private fun onAccountsLoaded(response: Response<ResponseModel<List<ServiceAccount>>>) {
        _progress.postValue(false)
        if (response.isSuccessful) {
            if (response.body()?.status == ServerStatus.SUCCESS) {
                _accounts.postValue(
                    response.body()!!.data.filter { gasServices.contains(it.serviceCode) }
                )
            } else _accounts.postValue(emptyList())
        } else {
            // Any failed response, whether an HTTP failure or a non-success status, replaces the
            // list with an empty one instead of keeping the old accounts.
            _accounts.postValue(emptyList())
        }
    }

    fun deleteAccount(account: ServiceAccount) {
        _progress.postValue(true)
        disposables.add(serviceAccountsAPI.deleteAccount(account.id)
            .compose(ObserveOnMainThread())
            .subscribe({
                onAccountsDeleted(it, account.id)
            }, {
                // A thrown error only logs and clears progress; the current list is left as it is.
                it.printStackTrace()
                _progress.postValue(false)
            }))
    }

    fun loadAccounts() {
        _progress.postValue(true)
        disposables.add(serviceAccountsAPI.getAllAccounts()
            .compose(ObserveOnMainThread())
            .subscribe({
                onAccountsLoaded(it)
            }, {
                it.printStackTrace()
                _progress.postValue(false)
            }))
    }
}
