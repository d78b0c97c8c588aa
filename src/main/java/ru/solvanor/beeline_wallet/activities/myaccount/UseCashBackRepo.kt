/*
 * Sends a cashback transfer request and reports its outcome through two LiveData fields.
 * successAnswer carries success or failure. message carries a pair of display text and an HTTP
 * code/status detail. sendCashBack subscribes through ObserveOnMainThread and adds the
 * subscription to the caller-owned CompositeDisposable. HTTP responses go to onCashBackSent, and
 * thrown errors go to onCashBackError. postValue delivers values to observers on the main thread
 * whatever thread posts them.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import org.json.JSONObject

import retrofit2.HttpException
import retrofit2.Response

import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.extensions.parse

class UseCashBackRepo(val api: WalletAPI, val disposables: CompositeDisposable) {

    val successAnswer = MutableLiveData<Boolean>()
    val message = MutableLiveData<Pair<String, String>>()

    /**
     * An HttpException first posts its raw message, then tries to parse the error body and posts
     * the parsed text with "code message" detail, so observers can receive two values. If any step
     * throws, including the !! on a null body, the catch posts empty text with the code detail.
     * Other errors post their message, or toString when the message is null.
     */
    fun onCashBackError(throwable: Throwable) {
        if (throwable is HttpException) {
            var msgError: String
            try {
                msgError = throwable.message.toString()
                message.postValue(Pair(msgError, ""))
                val error = throwable.response()?.parse()
                throwable.response()!!.errorBody()!!.string()
                msgError = error!!.message ?: ""
                message.postValue(Pair(msgError, "${throwable.code()} ${throwable.message()}"))
            } catch (e: Exception) {
                message.postValue(Pair("", "${throwable.code()} ${throwable.message()}"))
            }
        } else {
            var msgError = throwable.message ?: throwable.toString()
            message.postValue(Pair(msgError, ""))
        }
    }

    /**
     * Other unsuccessful codes post failure and "code message" as the text.
     * For 400 and 500 the error body must be JSON with a "message" key, or
     * JSONObject/get throws.
     */
    fun onCashBackSent(response: Response<Unit>) {
        if (response.isSuccessful) {
            successAnswer.postValue(true)
        } else if (response.code() == 400){
            successAnswer.postValue(false)
            val errorString = response.errorBody()!!.string()
            val errorJSON = JSONObject(errorString)
            val errorMsg = errorJSON.get("message").toString()
            message.postValue(Pair(errorMsg, ""))
        } else if (response.code() == 500){
            successAnswer.postValue(false)
            val errorString = response.errorBody()!!.string()
            val errorJSON = JSONObject(errorString)
            val errorMsg = errorJSON.get("message").toString()
            message.postValue(Pair(errorMsg, ""))
        } else {
            successAnswer.postValue(false)
            message.postValue(Pair("${response.code()} ${response.message()}", ""))
        }
    }

    /**
     * toInt truncates toward zero, so 99.9 is sent as 99.
     */
    fun sendCashBack(sum: Double) {
        disposables.add(api.sendCashBack(sum.toInt())
                .compose(ObserveOnMainThread())
                .subscribeBy(
                        onError = ::onCashBackError,
                        onNext = ::onCashBackSent
                )
        )
    }
}
