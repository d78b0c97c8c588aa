/*
 * Wraps two wallet API calls for Visa card registration and publishes their results as LiveData.
 * Each call first posts LOADING, then receives its response through the ObserveOnMainThread
 * transformer. The response handlers post SUCCESS or FAILURE depending on the HTTP status.
 * Subscriptions go into the caller's CompositeDisposable, so they are disposed when the caller
 * disposes it.
 */
package ru.solvanor.beeline_wallet.repositories

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.Response
import ru.solvanor.beeline_wallet.activities.visamc.CheckCardStatus
import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.VisaProvider

class VisaPayRepository (val disposables: CompositeDisposable) :
    MicroLoanBaseRepository() {

    /**
     * Holds the key–value data field of a successful register-card response; it is not cleared
     * when a request fails.
     */
    val dataForRegisterCard = MutableLiveData<Map<String, String>>()
    /**
     * Goes from NOT_STARTED to STARTED in checkVisaCard, and onSuccessCheck is the only place in
     * this class that sets FINISHED.
     */
    val cardChecked = MutableLiveData(CheckCardStatus.NOT_STARTED)

    /**
     * A non-successful response posts FAILURE and no data. The
     * body is forced non-null on success.
     */
    private fun onSuccess(it: Response<ResponseModel<Map<String, String>>>) {
        if (it.isSuccessful) {
            dataForRegisterCard.postValue(it.body()!!.data)
            postStatus(RequestStatus.SUCCESS)
        } else {
            postStatus(RequestStatus.FAILURE)
        }
    }

    private fun onSuccessCheck(it: Response<ResponseModel<String>>) {
        if (it.isSuccessful) {
            postStatus(RequestStatus.SUCCESS)
        } else {
            postStatus(RequestStatus.FAILURE)
        }

        // Posted after both successful and non-successful responses, so observers read the result
        // from the request status rather than from this value.
        cardChecked.postValue(CheckCardStatus.FINISHED)
    }

    fun checkVisaCard(walletApi: WalletAPI) {
        postStatus(RequestStatus.LOADING)
        // A stream error goes to onFailure rather than onSuccessCheck, so nothing here moves this
        // value past STARTED.
        cardChecked.postValue(CheckCardStatus.STARTED)
        walletApi.checkVisaCard()
            .compose(ObserveOnMainThread()).subscribeBy(
                onError = ::onFailure,
                onNext = ::onSuccessCheck
            ).let(disposables::add)
    }

    fun getDataForRegisterCard(walletApi: WalletAPI, provider: VisaProvider) {
        postStatus(RequestStatus.LOADING)
        walletApi.getDataForRegisterCard(provider)
            .compose(ObserveOnMainThread())
            .subscribeBy(
                onError = ::onFailure,
                onNext = ::onSuccess
            )
            .let(disposables::add)
    }

}
