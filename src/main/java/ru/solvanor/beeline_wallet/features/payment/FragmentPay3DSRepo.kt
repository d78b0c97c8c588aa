/*
 * Fetches the form data for 3DSecure confirmation and passes it to the fragment through two live
 * data fields, one with the form fields and one with error text. getDataFor3DSConfirmation sets
 * the flag, then subscribes on the shared disposable. Each response is observed on the main thread
 * and posted to exactly one of the two fields.
 */
package ru.solvanor.beeline_wallet.features.payment

import android.content.Context

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.PayModel
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus

class FragmentPay3DSRepo(
    val context: Context,
    val disposables: CompositeDisposable
) {

    val webViewData = MutableLiveData<Map<String, String>>()
    val errorPayment = MutableLiveData<String>()

    /**
     * Set before the request starts, so the fragment won't request again even if the call fails.
     */
    var dataRequested = false

    /**
     * Network failures post a generic message, and the throwable itself isn't shown.
     */
    private fun errorPayment(e: Throwable) {
        errorPayment.postValue(context.getString(R.string.unknown_error))
    }

    private fun onResponse(
        response: Response<ResponseModel<Map<String, String>>>
    ) {
        // Success needs both a successful HTTP response and a SUCCESS status in the body.
        if (response.isSuccessful && response.body()!!.status == ServerStatus.SUCCESS) {
            webViewData.postValue(response.body()!!.data)
        } else {
            // Error text falls back from the body's message to the data map's "message" entry,
            // then to the generic string. For example, an HTTP 500 with no body gives the generic
            // text.
            val error = response.body()?.message
                ?: response.body()?.data?.get("message")
                ?: context.getString(R.string.unknown_error)
            errorPayment.postValue(error)
        }
    }

    fun getDataFor3DSConfirmation(payModel: PayModel) {
        dataRequested = true
        disposables.add(
            App.getUmaiAPI()
                .getDataForVisaPaymentConfirmation(payModel)
                .compose(ObserveOnMainThread())
                .subscribe(
                    { onResponse(it) },
                    { errorPayment(it) }
                )
        )
    }
}
