/*
 * Sends a new service account to the server and reports the outcome through three LiveData.
 * progress is set true when addNewAccount starts and false on every exit. success is set only when
 * the HTTP call succeeds and the body status is SUCCESS. error carries either the parsed server
 * message or a generic string.
 */
package ru.solvanor.beeline_wallet.features.severelectro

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

class AddSeverElectroAccountRepo(val serviceAccountsApi: ServiceAccountsAPI, val disposables: CompositeDisposable) {

    val progress = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorMessage>()
    val success = MutableLiveData<Boolean>()

    private fun onAddSuccess(r: Response<ResponseModel<Unit>>) {
        if (r.isSuccessful && r.body()?.status == ServerStatus.SUCCESS) {
            success.postValue(true)
            progress.postValue(false)
            return
        }
        // A failed reply that has an error body shows the parsed server message, or empty text if
        // the message is null. Without an error body, the generic string is shown.
        if (r.errorBody() != null) {
            error.postValue(ErrorMessage(r.parse().message ?: ""))
        } else {
            error.postValue(ErrorMessage(R.string.something_went_wrong))
        }
        progress.postValue(false)
    }

    fun addNewAccount(account: ServiceAccount) {
        progress.postValue(true)
        disposables.add(
            serviceAccountsApi
                .addAccount(account)
                .compose(ObserveOnMainThread())
                .subscribe(
                    { r -> onAddSuccess(r) },
                    {
                        // Network and other stream failures end here, with the generic string and
                        // progress cleared.
                        error.postValue(ErrorMessage(R.string.something_went_wrong))
                        progress.postValue(false)
                    }
                )
        )
    }
}
