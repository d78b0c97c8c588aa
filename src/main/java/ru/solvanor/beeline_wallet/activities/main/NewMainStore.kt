/*
 * Keeps the main screen's state in LiveData and feeds load results from NewMainAPI into it, saving
 * them through CacheHelper and refreshing GlobalContext. initStore must run first, because context
 * and api are lateinit and every method except isServerChanged reads one of them. initStore asks
 * for the required data, and requiredDataHasBeenLoaded and the other callbacks then publish the
 * results. Most updates use postValue, so observers see them later on the main thread.
 */
package ru.solvanor.beeline_wallet.activities.main

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.CashBack
import ru.solvanor.beeline_wallet.entities.Expenses
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PricePlan
import ru.solvanor.beeline_wallet.entities.Settings
import ru.solvanor.beeline_wallet.entities.user.UserInfo

class NewMainStore {
    /**
     * Holds user info for each server, and userInfo always publishes this whole map rather than a
     * single entry.
     */
    private val _userInfo = mutableMapOf<BalanceServer, UserInfo>()
    private lateinit var api: NewMainAPI
    var loadedExpenses = MutableLiveData<List<Expenses>>()
    var lastServer: BalanceServer? = null
    var balance = MutableLiveData<PaymentMethod>()
    var pricePlan = MutableLiveData<PricePlan>()
    var cashBack = MutableLiveData<CashBack>()
    val userInfo = MutableLiveData<Map<BalanceServer, UserInfo>>()
    var requiredDataLoaded = MutableLiveData<Unit>()
    var isBeelineAccount = MutableLiveData<Boolean>()
    var settings: Settings? = null
    var updateBalanceWhenNetworkAvailable = false
    var selectedPaymentMethod = MutableLiveData<PaymentMethod>()
    private lateinit var context: Context

    fun initStore(context: Context, api: NewMainAPI) {
        this.context = context
        this.api = api
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(context)
        selectedPaymentMethod.postValue(activePaymentMethod)
        extraInitializations(activePaymentMethod)
    }

    private fun extraInitializations(activePaymentMethod: PaymentMethod) {
        GlobalContext.initContext(context)
        GlobalContext.invalidateServicesAndCategories(context, activePaymentMethod)
        // Uses the cached flag so observers can render before loadRequiredData finishes.
        if (CacheHelper.requiredDataLoaded(context)) {
            requiredDataLoaded.postValue(Unit)
        }
        api.loadRequiredData()
    }

    fun updateRequiredData() = api.loadRequiredData()

    /**
     * True when no server has been recorded yet or the method's server differs from it; nothing in
     * this class assigns lastServer.
     */
    fun isServerChanged(paymentMethod: PaymentMethod) = lastServer == null || lastServer != paymentMethod.type.server

    fun requiredDataHasBeenLoaded() {
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(context)
        selectedPaymentMethod.postValue(activePaymentMethod)
        GlobalContext.invalidateServicesAndCategories(context, activePaymentMethod)
        requiredDataLoaded.postValue(Unit)
        settings = CacheHelper.getSettings(context)
    }

    fun onExpensesLoad(listOfExpenses: List<Expenses>?) {
        // The !! throws NullPointerException when the list is null.
        loadedExpenses.postValue(listOfExpenses!!)
    }

    fun onPricePlanLoad(pricePlanLoad: PricePlan?) {
        pricePlan.postValue(pricePlanLoad!!)
    }

    fun loadCashBack() {
        if (CacheHelper.getCashBackIs(context)) api.loadCashBack()
    }

    fun onCashBackUpdated(cashBack: CashBack) {
        // Sets value directly, so unlike the other updates this must be called on the main thread.
        this.cashBack.value = cashBack
    }

    fun onPaymentMethodsUpdated(methods: List<PaymentMethod>) {
        CacheHelper.savePaymentMethods(context, methods)
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(context)
        selectedPaymentMethod.postValue(activePaymentMethod)
        GlobalContext.invalidateServicesAndCategories(context, activePaymentMethod)
        // Relies on PaymentMethod's natural ordering to decide which account's balance is shown.
        val sortedMethods = methods.sorted()
        var balanceDouble: Double? = 0.0
        for (i in sortedMethods) {
            if (i.type == AccountType.BEELINE || i.type == AccountType.DOS) {
                // Only the first BEELINE or DOS method is posted, unless its balance is 0.0. For
                // example, balances 0.0 and then 50.0 post both, and 50.0 wins. A null balance
                // stops later ones.
                if (balanceDouble == 0.0) {
                    balanceDouble = i.balance
                    balance.postValue(i)
                }
            }
        }
    }

    fun userInfoLoaded(it: UserInfo, server: BalanceServer) {
        _userInfo[server] = it
        CacheHelper.saveUserInfo(context, it, server)
        // Entries for other servers are stored and cached but not published.
        if (server == CacheHelper.getActivePaymentMethod(context).type.server) {
            userInfo.postValue(_userInfo)
        }
    }

    fun onSettingsUpdated(data: Settings?) {
    }

    suspend fun onAccountChanged(paymentMethod: PaymentMethod) {
        // Does the cache and context update off the main thread. The delays add 700 ms before the
        // selection is posted.
        withContext(Dispatchers.IO) {
            delay(400)
            CacheHelper.updateActivePaymentMethod(context, paymentMethod)
            GlobalContext.invalidateServicesAndCategories(context, paymentMethod)
            delay(300)
            selectedPaymentMethod.postValue(paymentMethod)
        }
        // True for every account type except DOS, and posted only after the IO block completes.
        isBeelineAccount.postValue(paymentMethod.type != AccountType.DOS)
    }
}
