/*
 * Loads the user's referral code and referred-user counts and exposes them as read-only LiveData.
 * At construction it posts the cached code and calls the server for the code only when that cached
 * value is blank. The count is requested every time. Both requests are added to the caller's
 * CompositeDisposable, so clearing it cancels requests still in flight. Errors are only printed,
 * which leaves the LiveData at its earlier value.
 */
package ru.solvanor.beeline_wallet.features.referral

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Response
import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.BalanceModel
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.ReferredCount
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus

class ReferralCodeRepository(private val walletAPI: WalletAPI, val context: Context, val disposables: CompositeDisposable){

    private val _referralCode = MutableLiveData<String>()
    val referralCode: LiveData<String>
        get() = _referralCode
    private val _referredCount = MutableLiveData<ReferredCount>()
    val referredCount: LiveData<ReferredCount>
        get() = _referredCount

    /**
     * A result counts only when the HTTP call succeeded, the body is non-null and its status is
     * SUCCESS. Any other response is silently ignored, so the code stays at its cached, possibly
     * blank, value.
     */
    private fun onGetRefCodeSuccess(response: Response<ResponseModel<BalanceModel>>) {
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            if (body.status == ServerStatus.SUCCESS) {
                val refCode = body.data.referralCode
                // The code is cached before it is posted. A later repository instance then takes
                // the cached path and skips the network call.
                CacheHelper.saveRefCode(context, refCode)
                _referralCode.postValue(refCode)
            }
        }
    }

    /**
     * The HTTP success flag is not checked here. A non-null body with SUCCESS status is enough to
     * publish the count.
     */
    private fun onGetReferredCountSuccess(response: Response<ResponseModel<ReferredCount>>) {
        response.body()?.let {
            if (it.status == ServerStatus.SUCCESS) {
                _referredCount.postValue(it.data)
            }
        }
    }

    private fun updateReferralCode() {
        val observable = walletAPI.getReferralCode().compose(ObserveOnMainThread())

        disposables.add(
            observable.subscribe(
                this::onGetRefCodeSuccess,
                {it.printStackTrace()}
            )
        )
    }

    private fun updateReferredCount(){
        val observable = walletAPI.getReferredCount().compose(ObserveOnMainThread())
        disposables.add(
            observable.subscribe(
                this::onGetReferredCountSuccess,
                {it.printStackTrace()}
            )
        )
    }


    init {
        // Publish the cached code first; fetch it from the server only when none is cached
        val refCode = CacheHelper.getRefCode(context)
        _referralCode.postValue(refCode)
        if(refCode.isBlank()){
            updateReferralCode()
        }
        // The count has no cache, so it is requested on every construction whatever the code
        // state.
        updateReferredCount()
    }
}
