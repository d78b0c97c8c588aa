/*
 * Asks the wallet API for the outstanding amount on a requisite and hands it to a callback as a
 * Double. requestAmount saves the callback, sends accountInfo with the active payment method's id
 * and subscribes. A successful response's message is turned into a number by parseResult. Errors
 * and non-successful responses produce 0.0.
 */
package ru.solvanor.beeline_wallet.amoutrequesters

import android.content.Context
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentData
import ru.solvanor.beeline_wallet.entities.ResponseModel

class LalafoAmountRequester : AmountRequester() {

    private lateinit var callback: (Double) -> Unit

    private fun onError(throwable: Throwable) {
        callback(0.0)
    }

    /**
     * Treats a null or non-2xx response as zero. On success, the body is dereferenced with !!.
     */
    private fun onSuccess(response: Response<ResponseModel<PaymentData>>?) {
        if (response != null && response.isSuccessful) {
            callback(parseResult(response.body()!!.message))
        } else {
            callback(0.0)
        }
    }

    private fun parseResult(message: String?) : Double {
        if (message == null) return 0.0
        return try {
            if (":" in message) {
                val value = message.substring(message.lastIndexOf(':') + 1).trim()
                value.toDouble()
            } else {
                // A message with no colon is treated as having no amount.
                0.0
            }
        } catch (e: Throwable) {
            0.0
        }
    }
    
    /**
     * Возвращает остаток задолженности по реквизиту
     *
     * @param context контекст
     * @param id id сервиса
     * @param requisite реквизит
     * @param callback логика, обрабатывающая полученную сумму
     */
    override fun requestAmount(
        context: Context,
        id: Int,
        requisite: String,
        callback: (Double) -> Unit
    ) {
        this.callback = callback
        val paymentMethod = CacheHelper.getActivePaymentMethod(context)

        // The fixed third argument here is "20". Everything else about the call matches the other
        // requesters.
        val carFinesRequest = App.getWalletAPI(context).accountInfo(
            id, requisite, "20", paymentMethod.id
        ).compose(ObserveOnMainThread())

        val onSuccess: (response: Response<ResponseModel<PaymentData>>) -> Unit = { onSuccess(it) }
        val onError: (throwable: Throwable) -> Unit = { onError(it) }

        carFinesRequest.subscribeBy(
            onError = onError,
            onNext = onSuccess
        )
    }
}
