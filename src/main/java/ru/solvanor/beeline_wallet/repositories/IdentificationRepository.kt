/*
 * Sends identity-document uploads and identification-status checks through WalletAPI and reports
 * their outcomes only through LiveData fields. Each public call first posts loading=true and
 * composes the request with ObserveOnMainThread. It then registers the subscription in the
 * CompositeDisposable supplied by the caller, so clearing that container cancels pending requests.
 * Both upload variants feed the same onIdentifySuccess/onIdentifyError pair, and status checks
 * feed onCheckSuccess/onCheckError; each of these handlers posts loading=false.
 */
package ru.solvanor.beeline_wallet.repositories

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import retrofit2.Response
import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.identification.IdentifyResponse
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus
import ru.solvanor.beeline_wallet.extensions.parse

class IdentificationRepository(val api: WalletAPI, val disposables: CompositeDisposable) {

    val loading = MutableLiveData<Boolean>()
    val identificationSuccess = MutableLiveData<String>()
    val identificationStatus = MutableLiveData<IdentificationStatus>()
    /**
     * First element is the message from the parsed server body, or empty. Second is technical
     * detail such as "code reason" or the exception text; it stays empty when the failure arrived
     * as a normal response in onIdentifySuccess.
     */
    val identificationError = MutableLiveData<Pair<String, String>>()

    fun identifyUser(front: MultipartBody.Part,
                     back: MultipartBody.Part,
                     selfie: MultipartBody.Part,
                     body: RequestBody) {
        loading.postValue(true)

        val request = api.identifyRegisteredUser(body, front, back, selfie)
                .compose(ObserveOnMainThread())

        disposables.add(request.subscribeBy(
                onError = ::onIdentifyError,
                onNext = ::onIdentifySuccess
        ))
    }

    /**
     * Variant that also uploads a selfie holding the passport. Its argument order differs from
     * identifyUser, with the body first, and its results go to the same handlers.
     */
    fun identifyUserOnoi( body: RequestBody,
                        front: MultipartBody.Part,
                        back: MultipartBody.Part,
                        salfie: MultipartBody.Part,
                         salfieWithPassport: MultipartBody.Part){
        loading.postValue(true)

        val request = api.identifyRegisteredUserOnoi(body, front, back, salfie, salfieWithPassport)
                .compose(ObserveOnMainThread())

        disposables.add(request.subscribeBy(
                onError = ::onIdentifyError,
                onNext = ::onIdentifySuccess
        ))

    }

    private fun onIdentifySuccess(response: Response<ResponseModel<String>>) {
        loading.postValue(false)

        // && short-circuits, so body()!! is evaluated only for 2xx responses; a 2xx reply whose
        // status is not SUCCESS also lands in the error branch.
        if (response.isSuccessful && response.body()!!.status == ServerStatus.SUCCESS) {
            identificationSuccess.postValue(response.body()!!.message)
        } else {
            // Only the parsed message is reported here; the technical part stays empty because
            // there is no exception.
            identificationError.postValue(Pair(response.parse().message ?: "", ""))
        }
    }

    private fun onIdentifyError(throwable: Throwable) {
        // HTTP errors report the parsed error body plus "code reason". For example, a 500 with
        // "Internal Server Error" yields "500 Internal Server Error" as the second element.
        if (throwable is HttpException) {
            try {
                val response = throwable.response()!!
                val body = response.parse()
                identificationError.postValue(Pair(body.message ?: "", "${throwable.code()} ${throwable.message()}"))
            } catch (e: Exception) {
                identificationError.postValue(Pair("", "${throwable.code()} ${throwable.message()}"))
            }
        } else {
            // Non-HTTP failures such as network errors carry no server message; toString() is the
            // fallback when the throwable has no message.
            identificationError.postValue(Pair("", throwable.message ?: throwable.toString()))
        }
        loading.postValue(false)

    }

    fun isUserIdentified() {
        loading.postValue(true)

        val request = api.userInfo
                .compose(ObserveOnMainThread())

        disposables.add(request.subscribeBy(
                onError = ::onCheckError,
                onNext = ::onCheckSuccess
        ))
    }

    private fun onCheckError(throwable: Throwable) {
        throwable.printStackTrace()

        loading.postValue(false)
        // Every failure, whatever its cause, collapses into the single ERROR status; the printed
        // stack trace is the only record of the cause.
        identificationStatus.postValue(IdentificationStatus.ERROR)
    }

    private fun onCheckSuccess(response: Response<ResponseModel<IdentifyResponse>>) {
        loading.postValue(false)

        if (response.isSuccessful && response.body()!!.status == ServerStatus.SUCCESS) {
            // A SUCCESS reply without data or without a status still maps to ERROR, so this path
            // never posts a null status.
            identificationStatus.postValue(response.body()?.data?.status ?: IdentificationStatus.ERROR)
        } else {
            identificationStatus.postValue(IdentificationStatus.ERROR)
        }
    }
}
