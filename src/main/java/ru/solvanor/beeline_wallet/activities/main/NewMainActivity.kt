/*
 * Hosts the main screen and wires three collaborators together: NewMainUI for views, NewMainAPI
 * for network calls and NewMainStore for shared state, each initialized in onCreate with
 * references to the others. The activity is their callback target in both directions, receiving UI
 * events such as pull-to-refresh and account toggles and API results such as payment methods and
 * errors. App-wide broadcasts drive reloads, logout and restarts through receivers registered in
 * onCreate and removed in onDestroy. The store flag updateBalanceWhenNetworkAvailable links
 * failures to recovery: an error response sets it, and the next connectivity change with the
 * network up clears it and reloads once.
 */
package ru.solvanor.beeline_wallet.activities.main

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.firebase.iid.FirebaseInstanceId
import kg.balance.online_bank.pages.client.ClientPrefs
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.activities.accounts.MyAccountsActivity
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity
import ru.solvanor.beeline_wallet.dialogs.RatingDialog
import ru.solvanor.beeline_wallet.dialogs.UpdateDialog
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.services.MyFirebaseMessagingService
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.LoggerOut
import ru.solvanor.beeline_wallet.utils.NetworkUtil
import ru.solvanor.beeline_wallet.views.toast

class NewMainActivity : TranslatableActivity(), NewMainUIListener,
    NewMainAPIListener {

    private val ui = NewMainUI(this)
    private val api = NewMainAPI(this)
    private val store = NewMainStore()
    private val vm: NewMainActivityViewModel by viewModels()

    /**
     * Reloads payment methods when another component asks for a balance update; cashback is
     * fetched too, but only when api.isBeeline is true and CacheHelper reports cashback enabled.
     */
    private val updateBalanceBroadcastReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            api.getPaymentMethods()
            if (api.isBeeline) {
                if (CacheHelper.getCashBackIs(context))
                    api.loadCashBack()
            }
        }
    }
    /**
     * After a payment, lets the UI react and refreshes cashback under the same two conditions;
     * payment methods are not reloaded here.
     */
    private val paymentMadeEventBroadcastReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            ui.onPaymentMade()
            if (api.isBeeline)
                if(CacheHelper.getCashBackIs(context)) api.loadCashBack()
        }
    }
    /**
     * Retries a load that failed earlier: errorResponse sets the flag, and a connectivity change
     * with the network up does nothing while the flag is false.
     */
    private val connectionStateChangedReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                if (store.updateBalanceWhenNetworkAvailable) {
                    // Cleared before reloading, so a burst of connectivity broadcasts triggers one
                    // retry rather than one per event; a new error arms it again.
                    store.updateBalanceWhenNetworkAvailable = false
                    if (api.isBeeline) {
                        if (CacheHelper.getCashBackIs(context)) api.loadCashBack()
                    }
                    api.getPaymentMethods()
                }
            }
        }
    }
    /**
     * The Reason extra is passed on as-is and is null when the sender left it out.
     */
    private val forceLogoutReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            LoggerOut.forceLogout(this@NewMainActivity, intent.getStringExtra("Reason"))
        }
    }
    private val logoutReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            logoutUser()
        }
    }
    private val restartAppReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            restartApp()
        }
    }

    /**
     * The user data load is requested before restartApp finishes this activity and returns to the
     * splash screen.
     */
    private val onIdentificationRequestedReceiver: BroadcastReceiver? = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            api.loadUserData()
            restartApp()
        }
    }

    private fun checkForUpdate() {
        if (GlobalContext.showUpdateAlertToUser){
            UpdateDialog(this).show()
            GlobalContext.showUpdateAlertToUser = false
        }
    }

    private fun registerReceivers(){
        registerAppReceiver(updateBalanceBroadcastReceiver, IntentFilter("balance.kg.balance_update_needed_event"))
        registerAppReceiver(paymentMadeEventBroadcastReceiver, IntentFilter("balance.kg.payment_made_event"))
        // Connectivity changes come from the system, so this receiver uses plain registerReceiver
        // rather than registerAppReceiver.
        registerReceiver(connectionStateChangedReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registerAppReceiver(forceLogoutReceiver, IntentFilter("balance.kg.force_logout_event"))
        registerAppReceiver(logoutReceiver, IntentFilter("balance.kg.logout_event"))
        registerAppReceiver(restartAppReceiver, IntentFilter("balance.kg.force_restart_event"))
        registerAppReceiver(onIdentificationRequestedReceiver, IntentFilter("balance.kg.identification_requested_event"))
    }

    /**
     * On API 33 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app;
     * older versions use the overload without flags.
     */
    private fun registerAppReceiver(receiver: BroadcastReceiver?, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED) else registerReceiver(receiver, filter)
    }

    private fun restartApp() {
        val intent = Intent(this, SplashScreenActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK empties the current task so the splash screen becomes its
            // only activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Must mirror registerReceivers one to one, since unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private fun unregisterReceivers(){
        unregisterReceiver(updateBalanceBroadcastReceiver)
        unregisterReceiver(paymentMadeEventBroadcastReceiver)
        unregisterReceiver(connectionStateChangedReceiver)
        unregisterReceiver(forceLogoutReceiver)
        unregisterReceiver(logoutReceiver)
        unregisterReceiver(restartAppReceiver)
        unregisterReceiver(onIdentificationRequestedReceiver)
    }


    /**
     * Account-change failures are reported as a connection error and go through errorResponse, so
     * they also arm the network-return retry.
     */
    override fun accountChangeError() {
        errorResponse(getString(R.string.internet_connection_error))

    }

    /**
     * Shows the message and arms the retry that connectionStateChangedReceiver runs when the
     * network comes back.
     */
    override fun errorResponse(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        store.updateBalanceWhenNetworkAvailable = true
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun loadPaymentMethods(methods: MutableList<PaymentMethod>) {
        ui.loadPaymentMethods(methods)
    }


    fun logoutUser() {
        App.logEvent("Log_Out")
        // Read before the cache is cleared, so the value is still available to pass to
        // SplashScreenActivity in the unregister_fcm extra.
        val fcmToken = CacheHelper.getToken(this).accessToken
        CacheHelper.clearCache(applicationContext)
        // Client preferences are cleared separately from CacheHelper's cache.
        ClientPrefs(this).clear(this)
        startActivity(Intent(this, SplashScreenActivity::class.java).apply {
            putExtra("unregister_fcm", fcmToken)
        })
        finish()
    }

    override fun onAccountChanged(paymentMethod: PaymentMethod) {
        // The view model holds none of these objects itself, so store, api and ui are handed over
        // on each call.
        vm.onAccountChange(paymentMethod, store, api, ui)
    }

    override fun onAddAccountClick() {
        startActivity(Intent(this, MyAccountsActivity::class.java))
    }

    override fun onBackPressed() {
        // ui.onBackPressed returns true when it consumed the press; only otherwise is the quit
        // dialog shown, and confirming it finishes the activity.
        if (!ui.onBackPressed()){
            DialogUtils.openQuitDialog(
                this,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        finish()
                    }
                })
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.new_main_activity)
        // A pending deep link held in GlobalContext is processed as an inner link and the
        // launching intent's link_type is stored; neither happens when no deep link is pending.
        GlobalContext.deeplink?.let {
            DeepLinkUtil.processDeepLink(
                deepLink = it,
                context = this@NewMainActivity,
                inner = true
            )
            GlobalContext.linkType = intent.getStringExtra("link_type")
        }
        // api and store receive each other's references and ui gets the store before any request
        // is made below.
        api.initAPI(this, store)
        store.initStore(this, api)
        ui.initUI(this, store)
        // Receivers are registered before the first fetch, so broadcasts sent during loading reach
        // them.
        registerReceivers()
        // The indicator stays on until updateFinished, requiredDataLoadError or an account change
        // turns it off.
        ui.setBalanceUpdating(true)
        api.getPaymentMethods()
        api.updateRemoteConfigs()
        ui.startObserving(this)

        // The observer ignores the posted value and always shows the dialog, then clears the
        // global flag so vm.checkForUpdate posts nothing further.
        vm.showUpdateAlertToUser.observe(this, object: Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                UpdateDialog(this@NewMainActivity).show()
                GlobalContext.showUpdateAlertToUser = false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with registerReceivers in onCreate, so the receivers stay active while the
        // activity is stopped in the background.
        unregisterReceivers()
    }

    override fun onPullToRefresh() {
        App.logEvent("MainPageRefresh")
        api.getPaymentMethods()
        if (api.isBeeline)
            if(CacheHelper.getCashBackIs(applicationContext)) api.loadCashBack()
        // Pull-to-refresh also asks the store to reload its required data, which the
        // broadcast-driven reloads do not.
        store.updateRequiredData()
    }

    override fun onResume() {
        super.onResume()
        api.checkApiToken()
        // The rating dialog appears on every resume once a first payment is recorded and until a
        // rating is marked as sent.
        if (CacheHelper.getFirstPay(this@NewMainActivity) && !CacheHelper.getSendRating(this@NewMainActivity))
            RatingDialog(this@NewMainActivity).show()
    }

    override fun onStart() {
        super.onStart()
        MyFirebaseMessagingService.registerTokenIfUpdated(
            applicationContext,
            api.disposables,
            FirebaseInstanceId.getInstance().token)
    }

    /**
     * Failing to load required data ends this screen: the indicator and progress are stopped, a
     * network error is shown and the activity closes.
     */
    override fun requiredDataLoadError() {
        ui.setBalanceUpdating(false)
        ui.progress.dismiss()
        toast(getString(R.string.network_error))
        finish()
    }

    override fun updateFinished() {
        ui.setBalanceUpdating(false)
    }

    override fun updatePieChart(firstDate: String, secondDate: String) {
        // The date strings are passed unchanged to the API.
        api.loadServicesForPieChart(firstDate, secondDate)
    }

}
