/*
 * Saves a client's data through the loans API and reports the outcome through LiveData.
 * saveUserData raises loading and chooses update or register. Both requests end in the same
 * success and error handlers, which clear loading and post a Result. Subscriptions are kept in the
 * inherited disposables.
 */
package kg.balance.online_bank.pages.client

import android.app.Application

import androidx.lifecycle.MutableLiveData

import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.api.ObserveOnMainThread
import kg.balance.online_bank.api.ResponseModel
import kg.balance.online_bank.common.DisposableViewModel
import kg.balance.online_bank.models.ClientData

import retrofit2.Response

class ClientInfoActivityVM(app: Application) : DisposableViewModel(app) {

    /**
     * Carries a failure both for thrown errors and for responses rejected by onRegisterSuccess.
     */
    val registerResult = MutableLiveData<Result<ClientData>>()

    val loading = MutableLiveData<Boolean>()

    private fun onRegisterError(e: Throwable) {
        loading.postValue(false)
        registerResult.postValue(Result.failure(e))
    }

    private fun onRegisterSuccess(response: Response<ResponseModel<ClientData>>) {
        loading.postValue(false)
        // A reply counts as success only if it is an HTTP success, has a body, and its status
        // equals exactly "SUCCESS". Any other reply posts a bare Exception.
        if (response.isSuccessful && response.body() != null && response.body()!!.status == "SUCCESS")
            registerResult.postValue(Result.success(response.body()!!.data))
        else
            registerResult.postValue(Result.failure(Exception()))

    }

    fun saveUserData(clientData: ClientData) {
        // Set before the request starts. Every outcome resets it through one of the two handlers.
        loading.postValue(true)
        // Clients that already have an id are updated, new ones are registered
        if (clientData.id > 0) {
            disposables.add(OnlineBank.loansApi.updateClient(clientData)
                    .compose(ObserveOnMainThread())
                    .subscribe(::onRegisterSuccess, ::onRegisterError))
        } else {
            disposables.add(OnlineBank.loansApi.registerClient(clientData)
                    .compose(ObserveOnMainThread())
                    .subscribe(::onRegisterSuccess, ::onRegisterError))
        }
    }
}
