/*
 * Shows the services of one category in a single-column list and routes taps to payment or
 * meter-reading screens. onCreate builds the adapter and progress dialog, then wires the view
 * model, whose category, payment method and service LiveData each refresh the adapter. Last, it
 * registers a receiver that reloads the active payment method when the balance-updated broadcast
 * arrives. A service tap passes availability checks and special cases before falling back to
 * PaymentLauncher, and a reading tap opens the gas or water screen chosen by service code. For the
 * utilities category a timer hides the readings hint after a delay.
 */
package ru.solvanor.beeline_wallet.activities.payments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.r0adkll.slidr.Slidr

import kg.balance.commons.logger.EventData

import kotlinx.android.synthetic.main.activity_services.*

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.ServicesAdapter
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.features.gazprom.GazpromActivity
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.features.search.SearchActivity
import ru.solvanor.beeline_wallet.features.vodokanal.VodokanalActivity
import ru.solvanor.beeline_wallet.listeners.OnReadingClickListener
import ru.solvanor.beeline_wallet.listeners.OnServiceClickListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class ServicesActivity : ToolbarActivity(), OnServiceClickListener, OnReadingClickListener {

    private val UTILITIES_CATEGORY_ID = 3
    private val vm by viewModels<ServicesActivityViewModel>()
    private lateinit var servicesAdapter: ServicesAdapter
    private lateinit var progress: CustomProgressFragmentDialog

    companion object {
        /**
         * Passed to CountDownTimer as milliseconds, so 5000 hides the hint after five seconds; as
         * a mutable companion var it applies to every instance.
         */
        var HIDE_READING_HINTS_IN_SEC = 5000L
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it uses progress, so initUI has to run
     * before registration.
     */
    var accountChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            vm.updateAccount(this@ServicesActivity)
            progress.dismiss()
        }
    }

    private fun initReadingsHintTimer() {
        // Copies the stored flag into the adapter, then after HIDE_READING_HINTS_IN_SEC clears it
        // on screen and stores false through setHintShow.
        val shouldShowHint = CacheHelper.getHintShow(this)
        servicesAdapter.showReadingsHint = shouldShowHint

        // Hide the readings hint once the timer runs out and remember it was shown
        object : CountDownTimer(HIDE_READING_HINTS_IN_SEC, 50) {
            override fun onFinish() {
                servicesAdapter.showReadingsHint = false
                servicesAdapter.notifyDataSetChanged()
                CacheHelper.setHintShow(this@ServicesActivity, false)
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }.start()
    }

    private fun initUI() {
        servicesAdapter = ServicesAdapter(this, this)
        // Starts as the inverse of the stored flag; for the utilities category
        // initReadingsHintTimer then overwrites it with the flag itself.
        servicesAdapter.showReadingsHint = !CacheHelper.getHintShow(this)

        // A span count of 1 makes the grid a single-column list.
        gridView.layoutManager = GridLayoutManager(this, 1)
        gridView.adapter = servicesAdapter
        progress = CustomProgressFragmentDialog(this)
    }

    private fun initVM() {
        vm.category.observe(this, {
            setTitle(it.name)

            if (it.id == UTILITIES_CATEGORY_ID) {
                initReadingsHintTimer()
            }
        })
        vm.activePaymentMethod.observe(this, {
            servicesAdapter.setPaymentMethod(it)
            servicesAdapter.notifyDataSetChanged()
        })
        vm.services.observe(this, {
            servicesAdapter.setServices(it)
            servicesAdapter.notifyDataSetChanged()
        })
        // init must run before getAllServices, which reads category.value with a non-null
        // assertion.
        vm.init(this, intent.extras)
        vm.getAllServices(this)
    }

    private fun registerReceivers() {
        registerReceiver(accountChangedReceiver, IntentFilter("balance.kg.balance_updated_event"))
    }

    private fun unregisterReceivers() {
        unregisterReceiver(accountChangedReceiver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services)
        Slidr.attach(this)
        // initUI must come before initVM because the observers call servicesAdapter, and
        // registerReceivers comes last because the receiver dismisses progress.
        initUI()
        initVM()
        registerReceivers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item, such as the toolbar's home button, acts as back; true is returned in
        // both cases so the event is consumed.
        if (item.itemId == R.id.action_search) {
            App.logEvent("OpenSearch", EventData("From", "Catalog"))

            startActivity(Intent(this, SearchActivity::class.java))
        } else {
            onBackPressed()
        }
        return true
    }

    override fun onServiceClick(service: Service) {
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(this)

        // Unavailable services stop here with an alert and never reach special processing or
        // payment.
        if (!service.available) {
            DialogUtils.showAlertDialog(this, "", getString(R.string.service_is_unavailable_because_of_law))
            return
        }

        // specialProcessing reports whether it already handled the tap; the petroleum code below
        // also sets processed to true, so PaymentLauncher is skipped for it.
        var processed = ServicesUtil.specialProcessing(this, activePaymentMethod, service, "Catalog")

        val serviceCode = ServicesUtil.getServiceCode(service.id, activePaymentMethod)

        if (serviceCode == "bishkek_petroleum") {
            val intent = Intent(this, SpecialServiceActivity::class.java)
            intent.putExtra("service_name", service.name)
            intent.putExtra("service_image", service.image)
            startActivity(intent)
            processed = true
        }

        if (!processed) {
            val paymentLauncher = PaymentLauncher("Catalog")
            paymentLauncher.launch(this, service)
        }
    }

    override fun onReadingClick(service: Service) {
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(this)

        // Unlike onServiceClick, unavailable services are ignored silently here, and codes not
        // listed in the when fall through with no action.
        if (service.available) {
            val serviceCode = ServicesUtil.getServiceCode(service.id, activePaymentMethod)

            when (serviceCode) {
                "bishkekgas", "oshgas", "batkengas", "jalalabadgas", "chuigas" -> {
                    val intent = Intent(this, GazpromActivity::class.java)
                    startActivity(intent)
                    App.logEvent("Gazprom", EventData("From", "Catalog"))
                }
                "bishkek_vodocanal" -> {
                    val intentVodokanal = Intent(this, VodokanalActivity::class.java)
                    intentVodokanal.putExtra("service", service.name)
                    intentVodokanal.putExtra("service_image", service.image)
                    startActivity(intentVodokanal)
                }
            }
        }
    }
}
