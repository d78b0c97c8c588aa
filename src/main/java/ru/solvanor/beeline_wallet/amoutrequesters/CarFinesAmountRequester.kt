/*
 * Fetches the outstanding amount for a requisite from the wallet API and passes it to a callback
 * as a Double. requestAmount stores the callback, builds an accountInfo request with the active
 * payment method's id and subscribes to it. onSuccess reads the amount out of the response message
 * through parseResult. onError, a failed HTTP status and a message that cannot be parsed all give
 * 0.0 instead.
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

class CarFinesAmountRequester : AmountRequester() {

    /**
     * Set by requestAmount before it subscribes, so onSuccess and onError always find it
     * initialised.
     */
    private lateinit var callback: (Double) -> Unit

    private fun onError(throwable: Throwable) {
        callback(0.0)
    }

    private fun onSuccess(response: Response<ResponseModel<PaymentData>>?) {
        if (response != null && response.isSuccessful) {
            callback(parseResult(response.body()!!.message))
        } else {
            callback(0.0)
        }
    }

    /**
     * The labelled form is tried first, for example "Сумма к оплате: 1500,50" gives 1500.5. If
     * there is no match, the !! throws and the #-delimited form is tried next.
     */
    private fun parseResult(message: String?) : Double {
        if (message == null) return 0.0
        try {
            val pattern = Regex(".*Сумма к оплате:\\s*(\\d+[,.]\\d+)")
            return pattern.find(message)?.groups?.get(1)!!.value.replace(',', '.').toDouble()
        } catch (e: Exception) {
            try {
                // This needs at least two digits between the hashes: "#250#" gives 250.0, while
                // "#5#" does not match and ends in 0.0.
                val pattern = Regex(".*#(\\d+[,.]?\\d+)#.*")
                return pattern.find(message)?.groups?.get(1)!!.value.replace(',', '.').toDouble()
            } catch (e: Exception) {
                return 0.0
            }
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

        // "100" is passed as a fixed third argument. The request and response handling match the
        // other requesters.
        val carFinesRequest = App.getWalletAPI(context).accountInfo(
            id, requisite, "100", paymentMethod.id
        ).compose(ObserveOnMainThread())

        val onSuccess: (response: Response<ResponseModel<PaymentData>>) -> Unit = { onSuccess(it) }
        val onError: (throwable: Throwable) -> Unit = { onError(it) }

        carFinesRequest.subscribeBy(
            onError = onError,
            onNext = onSuccess
        )
    }
}
