/*
 * Holds the LiveData state for one service account and for submitting its meter readings.
 * loadDetails fetches details by the current account's id and replaces the account on success,
 * also raising accountUpdated. sendReadings clears the error, shows progress and posts the
 * readings, and the result sets success or error before progress is cleared. The init block works
 * out once, at construction, whether sending is allowed today. Every subscription goes into the
 * shared disposables, so whoever owns them controls cancellation.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import retrofit2.Response
import ru.solvanor.beeline_wallet.api.ServiceAccountsAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceReadingsToSend

class GasAccountInfoActivityRepo(
    val serviceAccountsApi: ServiceAccountsAPI,
    val disposables: CompositeDisposable,
    account: ServiceAccount
    ) {
    /**
     * The account is seeded with the constructor value, so the value!! reads in loadDetails and
     * sendReadings hold from the start.
     */
    private val _account = MutableLiveData<ServiceAccount>(account)
    private val _error = MutableLiveData<Boolean>(false)
    private val _success = MutableLiveData<Boolean>(false)
    private val _progress = MutableLiveData<Boolean>(false)

    val account: LiveData<ServiceAccount> = _account
    val sendError: LiveData<Boolean> = _error
    val sendSuccess: LiveData<Boolean> = _success
    val progress: LiveData<Boolean> = _progress
    val accountUpdated = MutableLiveData<Boolean>(false)
    val sendingReadingsActive = MutableLiveData<Boolean>()

    fun loadDetails() {
        // The request uses the id of whichever account is current when this is called.
        val account = _account.value!!
        disposables.add(
            serviceAccountsApi.getAccountDetails(account.id)
                .compose(ObserveOnMainThread())
                .subscribe({ response -> onLoadSuccess(response) },
                           { err -> err.printStackTrace() })
        )
    }

    private fun onLoadSuccess(response: Response<ResponseModel<ServiceAccount>>) {
        // The account is replaced only when both the HTTP call and the server status succeed. Any
        // other response is dropped without signalling an error.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            _account.postValue(response.body()!!.data)
            accountUpdated.postValue(true)
        }
    }

    fun sendReadings(readings: Int) {
        // The previous error is cleared so that an earlier failure does not show again for this
        // new attempt.
        _error.postValue(false)
        _progress.postValue(true)
        val account = _account.value!!
        disposables.add(
            serviceAccountsApi.sendReadings(account.id, ServiceReadingsToSend(readings))
                .compose(ObserveOnMainThread())
                .subscribe({ response -> onSendSuccess(response) },
                           { err ->
                               err.printStackTrace()
                               // A transport failure reports an error and stops the progress
                               // indicator.
                               _error.postValue(true)
                               _progress.postValue(false)
                           })
        )
    }

    private fun onSendSuccess(response: Response<ResponseModel<Unit>>) {
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            _success.postValue(true)
        } else {
            _error.postValue(true)
        }
        // Progress is cleared on both branches, so the dialog closes whatever the outcome.
        _progress.postValue(false)
    }

    init {
        // Readings can only be sent from the 15th to the 30th day of the month
        val dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // The range is inclusive, so day 15 and day 30 give true and day 31 gives false. The value
        // arrives through postValue, so observers receive it asynchronously.
        sendingReadingsActive.postValue(dayOfMonth in 15..30)
    }
}
