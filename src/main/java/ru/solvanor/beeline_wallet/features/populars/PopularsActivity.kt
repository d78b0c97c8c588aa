/*
 * Shows a list of services passed in by the starting intent and starts payment for the one tapped.
 * onCreate reads the active payment method and builds the adapter before onStart fills it, so the
 * list depends on that order. A tap first goes to the special processing in ServicesUtil, and only
 * services it does not handle go to a PaymentLauncher tagged "Populars".
 */
package ru.solvanor.beeline_wallet.features.populars

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.r0adkll.slidr.Slidr

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.ServicesAdapter
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.listeners.OnReadingClickListener
import ru.solvanor.beeline_wallet.listeners.OnServiceClickListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class PopularsActivity : ToolbarActivity(), OnServiceClickListener, OnReadingClickListener {

    /**
     * Read once in onCreate and not refreshed later; both the adapter and click handling use this
     * value.
     */
    private var activePaymentMethod: PaymentMethod? = null
    private lateinit var servicesAdapter: ServicesAdapter

    private lateinit var recyclerView: RecyclerView

    private fun initUI() {
        servicesAdapter = ServicesAdapter(this, this)
        servicesAdapter.showReadingsHint = false
        // Works only because onCreate sets activePaymentMethod before calling initUI.
        servicesAdapter.setPaymentMethod(activePaymentMethod)

        recyclerView = findViewById(R.id.gridView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = servicesAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services)

        Slidr.attach(this)

        activePaymentMethod = CacheHelper.getActivePaymentMethod(this)

        setTitle(R.string.popular_services)
        initUI()
    }

    override fun onServiceClick(service: Service) {
        // Returns true when the service was handled here, and then no regular payment is started.
        val isSpecialService = ServicesUtil.specialProcessing(
            this,
            activePaymentMethod!!,
            service,
            "Populars"
        )
        if (!isSpecialService) {
            // A new launcher is made for each tap, with an empty details map.
            PaymentLauncher("Populars").launch(this, service)
        }
    }

    /**
     * Reading clicks do nothing on this screen.
     */
    override fun onReadingClick(service: Service?) {
    }

    override fun onStart() {
        super.onStart()
        // Reloaded from the starting intent on every onStart; the whole list is replaced, so the
        // adapter is told that all data changed.
        val services = intent.extras!!["service"] as ArrayList<Service>
        servicesAdapter.setServices(services)
        servicesAdapter.notifyDataSetChanged()
    }
}
