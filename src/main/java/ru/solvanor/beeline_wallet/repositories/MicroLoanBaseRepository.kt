/*
 * Base for repositories that report request progress through one status LiveData and turn network
 * exceptions into user-facing messages. Subclasses call postStatus to move between LOADING,
 * SUCCESS and FAILURE, and they pass errors to onFailure, which posts a message and then FAILURE.
 */
package ru.solvanor.beeline_wallet.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

open class MicroLoanBaseRepository {

    private var mutableStatusLiveData: MutableLiveData<RequestStatus> = MutableLiveData()
    private val mutableMessageLiveData: MutableLiveData<String> = MutableLiveData()
    private val mutableMessageByIdLiveData: MutableLiveData<Int> = MutableLiveData()

    enum class RequestStatus {
        LOADING,
        SUCCESS,
        FAILURE
    }

    val status: LiveData<RequestStatus>
        get() = mutableStatusLiveData

    val messageId: LiveData<Int>
        get() = mutableMessageByIdLiveData

    private fun setErrorMessage(message: String) {
        mutableMessageLiveData.postValue(message)
    }

    protected fun onFailure(throwable: Throwable) {
        throwable.printStackTrace()
        // Maps the exception class to a fixed Russian message. Anything other than a timeout, an
        // unresolved host or a failed connection gets the generic fallback text.
        when (throwable) {
            is SocketTimeoutException -> {
                setErrorMessage("Время запроса истекло")
            }
            is UnknownHostException -> {
                setErrorMessage("Сервер не отвечает")
            }
            is ConnectException -> {
                setErrorMessage("Ошибка подключения. Проверьте интернет соединение")
            }
            else -> {
                setErrorMessage("Незивестная ошибка")
            }
        }
        postStatus(RequestStatus.FAILURE)
    }

    protected fun postStatus(status: RequestStatus) {
        mutableStatusLiveData.postValue(status)
    }
}
