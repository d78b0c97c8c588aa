/*
 * Loads the client for the main screen through loansApi and publishes the outcome as LiveData.
 * loading brackets each request, client carries the data or null, and connectionError signals a
 * failed request.
 */
package kg.balance.online_bank.pages.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import kg.balance.online_bank.OnlineBank
import kg.balance.online_bank.api.ObserveOnMainThread
import kg.balance.online_bank.api.ResponseModel
import kg.balance.online_bank.common.DisposableViewModel
import kg.balance.online_bank.models.ClientData
import retrofit2.Response

class OnlineBankActivityVM(app: Application): DisposableViewModel(app) {

    val client = MutableLiveData<ClientData>()
    val connectionError = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>(false)

    fun loadClientInfo() {
        loading.value = true
        // The subscription is kept in disposables from DisposableViewModel. Results are observed
        // on the main thread, where LiveData value assignments must happen.
        disposables.add(
            OnlineBank.loansApi.getClient()
                .compose(ObserveOnMainThread<Response<ResponseModel<ClientData>>>())
                .subscribe({ response ->
                    loading.value = false

                    if (response.isSuccessful && response.body() != null) {
                        // A reply with any status other than SUCCESS yields null, which the screen
                        // shows as the anonymous block. An HTTP error or empty body counts as a
                        // connection error.
                        if (response.body()!!.status == "SUCCESS")
                            client.value = response.body()!!.data
                        else
                            client.value = null
                    } else
                        connectionError.value = true
                }) {
                    it.printStackTrace()
                    loading.value = false
                    connectionError.value = true
                })
    }
}
