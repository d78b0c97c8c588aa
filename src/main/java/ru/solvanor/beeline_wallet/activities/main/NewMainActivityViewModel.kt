/*
 * Handles switching the active account for the main screen and signals when an update prompt
 * should appear. onAccountChange logs the toggle and starts the store update on an IO coroutine.
 * Without waiting for that update, it changes the API's active method, sends broadcasts, records
 * the server and clears the updating indicator. The update prompt is exposed as LiveData that the
 * activity observes.
 */
package ru.solvanor.beeline_wallet.activities.main

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kg.balance.commons.logger.EventData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.entities.PaymentMethod

class NewMainActivityViewModel(val app: Application) : AndroidViewModel(app) {

    val showUpdateAlertToUser: MutableLiveData<Boolean> = MutableLiveData()

    fun checkForUpdate() {
        if (GlobalContext.showUpdateAlertToUser){
            // postValue works from any thread; nothing is posted while the global flag is false.
            showUpdateAlertToUser.postValue(GlobalContext.showUpdateAlertToUser)
        }
    }

    fun onAccountChange(
        paymentMethod: PaymentMethod,
        store: NewMainStore,
        api: NewMainAPI,
        ui: NewMainUI
    ) {
        App.logEvent(
            eventName = "Toggle_Account",
            EventData("Account", paymentMethod.type.name)
        )

        // ArrayIndexOutOfBounds and NullPointer exceptions from the store update are caught and
        // dropped, so they end that coroutine without reaching the scope.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                store.onAccountChanged(
                    paymentMethod
                )
            }catch (e: ArrayIndexOutOfBoundsException){
            }catch (e: NullPointerException){
            }
        }

        api.updateActivePaymentMethod(paymentMethod)
        // isServerChanged runs before lastServer is overwritten on the next line, so it compares
        // against the previous account's server.
        if (store.isServerChanged(paymentMethod)) app.sendBroadcast(Intent("balance.kg.account_changed_event"))
        store.lastServer = paymentMethod.type.server
        app.sendBroadcast(Intent("balance.kg.balance_updated_event"))
        checkForUpdate()
        ui.setBalanceUpdating(false)
    }
}
