/*
 * Loads the main screen's data over the network: it sends Rx requests to the wallet, UMAI and DOS
 * backends, observes them on the main thread, and passes decoded results into a NewMainStore,
 * reporting failures and completion through NewMainAPIListener. initAPI must run before any
 * loading method, because context and store are lateinit. Every subscription is kept in one
 * CompositeDisposable. A typical flow is loadRequiredData, then loadUserData once the cache write
 * succeeds. Saving a payment method may reload payment methods, and a Beeline account among them
 * in turn starts the cashback and price plan loads.
 */
package ru.solvanor.beeline_wallet.activities.main

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.api.dataloader.RequiredDataLoader
import ru.solvanor.beeline_wallet.api.dataloader.RequiredDataSaver
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.api.rxexts.SuccessOrNull
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.CashBack
import ru.solvanor.beeline_wallet.entities.Expenses
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PricePlan
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.Settings
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus
import ru.solvanor.beeline_wallet.entities.user.UserInfo
import ru.solvanor.beeline_wallet.remoteconfig.RemoteConfigFetcher
import ru.solvanor.beeline_wallet.utils.DateUtil

class NewMainAPI(val listener: NewMainAPIListener) {
    /**
     * Set only by initAPI; calling a request method earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var store: NewMainStore
    /**
     * Holds every request subscription, so disposing it from outside stops pending callbacks from
     * reaching the store or listener.
     */
    val disposables = CompositeDisposable()

    /**
     * Recomputed on each successful payment-method load; it is true when at least one method has
     * type BEELINE.
     */
    var isBeeline = false

    fun initAPI(context: Context, store: NewMainStore) {
        this.context = context
        this.store = store
    }

    /**
     * Only the method's id is sent, with null as the second settings argument; the reply goes to
     * the two handlers below.
     */
    fun updateActivePaymentMethod(paymentMethod: PaymentMethod) {
        disposables.add(
            App.getWalletAPI(context).saveSettings(paymentMethod.id, null)
                .compose(ObserveOnMainThread())
                .subscribeBy(
                    onError = ::onUpdateSettingsError,
                    onNext = ::onUpdateSettingsSuccess
                )
        )
    }

    private fun onUpdateSettingsSuccess(response: Response<ResponseModel<Settings>>) {
        // A 2xx response and a SUCCESS status are both required; anything else is reported as an
        // account change error.
        if (response.isSuccessful && response.body()!!.status == ServerStatus.SUCCESS) {
            store.onSettingsUpdated(response.body()!!.data)
            // Payment methods reload only when the last successful load is 240 seconds old or
            // more; a load made 100 seconds ago skips the reload.
            if (!balanceUpdatedRecently()) getPaymentMethods()
        } else {
            listener.accountChangeError()
        }
    }

    private fun onUpdateSettingsError(e: Throwable) {
        e.printStackTrace()
        listener.accountChangeError()
    }

    fun loadServicesForPieChart(fromDate: String, toDate: String) {
        disposables.add(
            App.getWalletAPI(context)
                .getServices(fromDate, toDate)
                .compose(ObserveOnMainThread())
                .subscribe(::onSuccessLoadServices, ::onServicesLoadError)
        )
    }

    private fun onSuccessLoadServices(response: Response<ResponseModel<List<Expenses>>>) {
        // Other statuses and HTTP errors are dropped without telling the store.
        if (response.isSuccessful && response.body()!!.status == ServerStatus.SUCCESS) {
            store.onExpensesLoad(response.body()!!.data)
        }
    }

    private fun onServicesLoadError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * SUCCESS delivers the plan, and a 2xx FAIL clears it by passing null; any other status or
     * HTTP error leaves the store unchanged.
     */
    private fun onSuccessPricePlan(response: Response<ResponseModel<PricePlan>>) {
        if (response.isSuccessful && response.body()!!.status == ServerStatus.SUCCESS) {
            store.onPricePlanLoad(response.body()!!.data)
        } else {
            if (response.isSuccessful && response.body()!!.status == ServerStatus.FAIL) {
                store.onPricePlanLoad(null)
            }
        }
    }

    /**
     * Shared by the cashback and price plan requests; it only prints the trace, so
     * listener.updateFinished is not called for these errors.
     */
    private fun onExpensesLoadError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * The loader fills dataSaver, then runs the callback; only if the cache write returns true is
     * the store told and user data loaded.
     */
    fun loadRequiredData() {
        val dataSaver = RequiredDataSaver()
        RequiredDataLoader(dataSaver).loadRequiredData(CacheHelper.getSettings(context)) {
            if (dataSaver.saveDataInCache(context)) {
                store.requiredDataHasBeenLoaded()
                loadUserData()
            } else {
                listener.requiredDataLoadError()
            }
        }
    }

    /**
     * Starts three independent requests whose completion order is not fixed.
     */
    fun loadUserData() {
        loadWalletUserInfo()
        loadBalanceUserInfo()
        // The pie chart range runs from lastMonth() to now, both formatted by DateUtil.formatDate.
        DateUtil.run { loadServicesForPieChart(formatDate(lastMonth()), formatDate(Date())) }
    }

    private fun loadBalanceUserInfo() {
        val umaiAPI = App.getUmaiAPI()
        disposables.add(
            umaiAPI.getUserInfo()
                .compose(ObserveOnMainThread())
                .compose(SuccessOrNull())
                .map {
                    // Only these four statuses count as identified; any other status becomes an
                    // empty, not-identified UserInfo.
                    if (it.status != IdentificationStatus.IDENTIFIED_ONLINE &&
                            it.status != IdentificationStatus.IDENTIFIED &&
                            it.status != IdentificationStatus.AWAITING_APPROVAL &&
                            it.status != IdentificationStatus.AWAITING_VERIFICATION
                    ) {
                        UserInfo("", false, IdentificationStatus.NOT_IDENTIFIED, "", "", "")
                    } else {
                        UserInfo(it.fullName(), true, it.status, it.inn, it.passportNumber, it.phone)
                    }
                }
                .subscribe(
                        {
                            store.userInfoLoaded(it, BalanceServer.UMAI)
                        },
                        {
                            // On error the store still gets placeholder not-identified info for
                            // UMAI, so that slot is always filled.
                            store.userInfoLoaded(
                                    UserInfo("", false, IdentificationStatus.NOT_IDENTIFIED, "", "", ""),
                                    BalanceServer.UMAI
                            )
                            it.printStackTrace()
                        }
                )
        )
    }

    /**
     * Same mapping and fallback as loadBalanceUserInfo, but against the DOS API and tagged
     * BalanceServer.DOS.
     */
    private fun loadWalletUserInfo() {
        val dosAPI = App.getDosAPI()
        disposables.add(
                dosAPI.getWalletUserInfo()
                        .compose(ObserveOnMainThread())
                        .compose(SuccessOrNull())
                        .map {
                            if (it.status != IdentificationStatus.IDENTIFIED_ONLINE &&
                                    it.status != IdentificationStatus.IDENTIFIED &&
                                    it.status != IdentificationStatus.AWAITING_APPROVAL &&
                                    it.status != IdentificationStatus.AWAITING_VERIFICATION
                            ) {
                                UserInfo("", false, IdentificationStatus.NOT_IDENTIFIED, "", "", "")
                            } else {
                                UserInfo(it.fullName(), true, it.status, it.inn, it.passportNumber, it.phone)
                            }
                        }
                        .subscribe(
                                {
                                    store.userInfoLoaded(it, BalanceServer.DOS)
                                },
                                {
                                    store.userInfoLoaded(
                                            UserInfo("", false, IdentificationStatus.NOT_IDENTIFIED, "", "", ""),
                                            BalanceServer.DOS
                                    )
                                    it.printStackTrace()
                                }
                        )
        )
    }

    /**
     * Fires getServiceCodes and ignores the result; errors are only printed.
     */
    fun checkApiToken() {
        disposables.add(
            App.getWalletAPI(context).getServiceCodes()
                .compose(ObserveOnMainThread())
                .subscribe({}, { it.printStackTrace() })
        )
    }

    fun getPaymentMethods() {
        disposables.add(
            App.getWalletAPI(context)
                .getMyPaymentMethods()
                .compose(ObserveOnMainThread())
                .subscribe(::onGetPaymentMethodsSuccess, ::onPaymentMethodsError)
        )
    }

    /**
     * The safe call means a missing body or a non-SUCCESS status skips the update, yet
     * updateFinished still runs.
     */
    private fun onGetPaymentMethodsSuccess(response: Response<ResponseModel<List<PaymentMethod>>>) {
        val responseBody = response.body()
        if (responseBody?.status == ServerStatus.SUCCESS) {
            // balanceUpdatedRecently compares against this timestamp.
            GlobalContext.balanceCountUpdateTime = Date()
            val list = responseBody.data.toMutableList()
            // Sorts in place using PaymentMethod's natural ordering before the store and listener
            // see the list.
            list.sort()
            store.onPaymentMethodsUpdated(list)
            listener.loadPaymentMethods(list)

            isBeeline = false
            list.forEach {
                if (it.type == AccountType.BEELINE) {
                    isBeeline = true
                }
            }

            if (isBeeline) {
                // Cashback loads only when the cached flag is set, while the price plan loads for
                // every list that holds a Beeline account.
                if (CacheHelper.getCashBackIs(context)) {
                    loadCashBack()
                }

                loadPricePlan()
            }
        }
        // Reached on every path of this handler, whether or not the status was SUCCESS.
        listener.updateFinished()
    }

    private fun onPaymentMethodsError(t: Throwable) {
        t.printStackTrace()
        listener.updateFinished()
    }

    fun loadCashBack() {
        disposables.add(
            App.getWalletAPI(context).cashBack
                .compose(ObserveOnMainThread())
                .subscribe(::onSuccessCashback, ::onExpensesLoadError)
        )
    }

    fun loadPricePlan() {
        disposables.add(
            App.getWalletAPI(context).pricePlan
                .compose(ObserveOnMainThread())
                .subscribe(::onSuccessPricePlan, ::onExpensesLoadError)
        )
    }

    // Balances loaded less than 240 seconds ago are not reloaded.
    private fun balanceUpdatedRecently(): Boolean {
        // The millisecond gap is cut to whole seconds: a gap of 239999 ms gives 239 and true,
        // while 240000 ms gives 240 and false.
        return ((Date().time - GlobalContext.balanceCountUpdateTime.time) / 1000).toInt() < 240
    }

    private fun onSuccessCashback(response: Response<ResponseModel<CashBack>>) {
        if (response.isSuccessful && response.body()!!.status == ServerStatus.SUCCESS) {
            store.onCashBackUpdated(response.body()!!.data)
        }
        // Runs for any delivered response, whatever its status, but not when the request throws.
        listener.updateFinished()
    }

    /**
     * Created once per NewMainAPI, while init runs again on each updateRemoteConfigs call.
     */
    private val rcFetcher = RemoteConfigFetcher()

    fun updateRemoteConfigs() {
        rcFetcher.init()
        // After the fetch, the callback copies the flags into the global RemoteConfigs;
        // newYearGiftDisabled is the inverse of enable_new_year_gift, so true there means the gift
        // is not disabled.
        rcFetcher.fetchAll {
            RemoteConfigs.apply {
                elcartDisabled = rcFetcher.remoteConfig.getBoolean("disable_elcart")
                visaDisabled = rcFetcher.remoteConfig.getBoolean("disable_visa")
                newYearGiftDisabled = !rcFetcher.remoteConfig.getBoolean("enable_new_year_gift")
                tulparEnabled = rcFetcher.remoteConfig.getBoolean("enable_tulpar_feature")
                identificationNotificationEnabled = rcFetcher.remoteConfig.getBoolean("show_identification_popup")
                beelineCashbackEnabled = rcFetcher.remoteConfig.getBoolean("beelineCashbackEnabled")
                covidVaccinServiceEnabled = rcFetcher.remoteConfig.getBoolean("covidVaccinServiceEnabled")
            }
        }
    }
}
