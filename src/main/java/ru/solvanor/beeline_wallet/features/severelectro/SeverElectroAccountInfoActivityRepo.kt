/*
 * Keeps the account shown on the info screen, starting from the one passed in, and refreshes it
 * from the server by its id. loadDetails reads the current account value, so it can only run after
 * construction. A successful reply replaces the account and sets accountUpdated. A failed one
 * leaves everything unchanged and only prints the stack trace. The request joins the caller's
 * CompositeDisposable.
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

class SeverElectroAccountInfoActivityRepo(val serviceAccountsApi: ServiceAccountsAPI, val disposables: CompositeDisposable, account: ServiceAccount) {
    private val accountData = MutableLiveData(account)
    private val progressData = MutableLiveData(false)
    val account: LiveData<ServiceAccount> = accountData
    val progress: LiveData<Boolean> = progressData

    val accountUpdated = MutableLiveData(false)

    private fun onLoadSuccess(response: Response<ResponseModel<ServiceAccount>>) {
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            // The body is non-null here because its status was checked above.
            accountData.postValue(response.body()!!.data)
            accountUpdated.postValue(true)
        }
    }

    fun loadDetails() {
        disposables.add(
            serviceAccountsApi
                .getAccountDetails(account.value!!.id)
                .compose(ObserveOnMainThread())
                .subscribe(
                    { response -> onLoadSuccess(response) },
                    { t -> t.printStackTrace() }
                )
        )
    }
}
