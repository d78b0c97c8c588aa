/*
 * Sends a new service account to the server and reports the outcome through three LiveData fields.
 * progress goes true when a request starts and false when it ends, success receives true only for
 * an accepted response, and error carries a message otherwise. Each subscription goes into the
 * CompositeDisposable passed in by the caller, so clearing it drops any pending result.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.ServiceAccountsAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.bazinga.ErrorMessage
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.extensions.parse

class AddGasAccountRepo(val serviceAccountsApi: ServiceAccountsAPI, val disposables: CompositeDisposable) {
    val progress = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorMessage>()
    val success = MutableLiveData<Boolean>()

    private fun onAddSuccess(r: Response<ResponseModel<Unit>>) {
        // Success needs both an HTTP 2xx code and a SUCCESS status in the body; a 2xx response
        // with any other body status falls through to the error branch.
        if (r.isSuccessful && r.body()?.status == ServerStatus.SUCCESS) {
            success.postValue(true)
            progress.postValue(false)
        } else {
            // When an error body exists, its parsed message is used, or an empty string if it has
            // none; otherwise the generic string resource is used.
            if (r.errorBody() != null) {
                error.postValue(ErrorMessage(r.parse().message ?: ""))
            } else {
                error.postValue(ErrorMessage(R.string.something_went_wrong))
            }
            progress.postValue(false)
        }
    }

    fun addNewAccount(account: ServiceAccount) {
        progress.postValue(true)
        disposables.add(serviceAccountsApi.addAccount(account)
                .compose(ObserveOnMainThread())
                .subscribe({
                    onAddSuccess(it)
                },
                        {
                            error.postValue(ErrorMessage(R.string.something_went_wrong))
                            progress.postValue(false)
                        }))
    }
}
