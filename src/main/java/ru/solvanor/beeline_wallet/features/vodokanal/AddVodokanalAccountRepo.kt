/*
 * Sends a new service account to the API and reports the result through LiveData. Progress is
 * posted true at the start and false on every outcome, success is posted only when the server
 * returns a success status, and error is posted in every other case. The subscription is kept in
 * the caller's disposable container, which decides when it is dropped.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import retrofit2.Response

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.ServiceAccountsAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.bazinga.ErrorMessage
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.extensions.parse

class AddVodokanalAccountRepo(val serviceAccountsApi: ServiceAccountsAPI, val disposables: CompositeDisposable) {
    val progress = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorMessage>()
    val success = MutableLiveData<Boolean>()

    private fun onAddSuccess(r: Response<ResponseModel<Unit>>) {
        // An HTTP success whose body is null, or whose status is not SUCCESS, is treated as a
        // failure.
        if (r.isSuccessful && r.body()?.status == ServerStatus.SUCCESS) {
            success.postValue(true)
            progress.postValue(false)
        } else if (r.errorBody() != null) {
            // A null parsed message becomes an empty string, so an error is still posted.
            error.postValue(ErrorMessage(r.parse().message ?: ""))
            progress.postValue(false)
        } else {
            error.postValue(ErrorMessage(R.string.something_went_wrong))
            progress.postValue(false)
        }
    }

    fun addNewAccount(account: ServiceAccount) {
        progress.postValue(true)
        disposables.add(serviceAccountsApi.addAccount(account)
                .compose(ObserveOnMainThread())
                .subscribe(
                        Consumer { onAddSuccess(it) },
                        Consumer {
                            error.postValue(ErrorMessage(R.string.something_went_wrong))
                            progress.postValue(false)
                        }
                ))

    }
}
