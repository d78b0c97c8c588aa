/*
 * Loads the campaign list from the wallet API into private LiveData exposed read-only. The
 * request's subscription goes into the CompositeDisposable passed in, so its owner can cancel it,
 * and onSuccess writes the response data.
 */
package ru.solvanor.beeline_wallet.newsandnotifications

import android.annotation.SuppressLint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.ResponseModel

class NewsViewModelRepo(
    val api: WalletAPI,
    val disposable: CompositeDisposable
) {
    private val _campaigns = MutableLiveData<List<Campaign>>()
    val campaigns: LiveData<List<Campaign>> = _campaigns

    @SuppressLint("CheckResult")
    fun getCampaigns() {
        disposable.add(
            api.campaigns()
                .compose(ObserveOnMainThread())
                .subscribe({
                    onSuccess(it)
                }, {
                    // On failure only the trace is printed, and campaigns keeps whatever value it
                    // had.
                    it.printStackTrace()
                })
        )
    }

   fun onSuccess(response: Response<ResponseModel<List<Campaign>>>) {
        // The body is taken with !!, so a response without a body throws here.
        _campaigns.value = response.body()!!.data
    }
}
