/*
 * Shows the outcome of a vehicle check passed in through the launching intent: car details, pledge
 * status, ownership periods and a list of fines. Tapping a fine opens a confirmation dialog. Once
 * the user confirms, pay looks up the fines service, asks for an amount behind a progress dialog
 * and hands the result to PaymentLauncher. carCheckResult must be set in onCreate before initUI
 * reads it.
 */
package ru.solvanor.beeline_wallet.features.carcheck

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.amoutrequesters.CarFinesAmountRequester
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.carcheck.CarCheckResult
import ru.solvanor.beeline_wallet.entities.carcheck.CarFine
import ru.solvanor.beeline_wallet.extensions.els
import ru.solvanor.beeline_wallet.extensions.iff
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil
import ru.solvanor.beeline_wallet.views.toast

class CarCheckResultActivity : ToolbarActivity(), OnAdapterItemClickListener<CarFine> {

    /**
     * Reached through the fines adapter, whose listener initUI sets to this activity; payment
     * starts only after the user confirms.
     */
    override fun onAdapterItemClick(carFine: CarFine) {
        ConfirmDialog(this, getString(R.string.fines), getString(R.string.wanna_pay_), getString(R.string.yes),
                object : OnConfirmListener {
                    override fun onConfirm() {
                        pay(carFine)
                    }
                }).show()
    }

    private lateinit var carCheckResult: CarCheckResult
    private lateinit var carFinesAdapter: CarFinesAdapter
    private lateinit var carOwnershipPeriodsAdapter: CarOwnershipPeriodsAdapter

    private fun downloadPdf() {
        // The save button leads here; the link is handed to whatever app handles ACTION_VIEW for
        // it, so this activity itself writes nothing.
        val uri = Uri.parse(carCheckResult.docLink)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_check_result)
        Slidr.attach(this)
        // The activity must be started with a "result" extra holding a CarCheckResult; a missing
        // bundle fails on !! and a wrong type fails the cast.
        carCheckResult =  intent.extras!!["result"] as CarCheckResult
        initUI()
    }

    private fun initUI() {
        carFinesAdapter = CarFinesAdapter()
        carOwnershipPeriodsAdapter = CarOwnershipPeriodsAdapter()
        findViewById<RecyclerView>(R.id.carCheckResultFinesRecycler).adapter = carFinesAdapter
        findViewById<RecyclerView>(R.id.carCheckResultOwnershipPeriodsRecycler).adapter = carOwnershipPeriodsAdapter
        carFinesAdapter.listener = this
        with(carFinesAdapter) {
            // A null violations block or null protocols both give an empty list, so the adapter is
            // never handed null.
            items = carCheckResult.violations?.protocols.orEmpty()
            emptyElementsView = findViewById(R.id.carCheckResultFinesEmpty)
            recyclerView = findViewById(R.id.carCheckResultFinesRecycler)
            notifyItemsChanged()
        }
        // Periods are shown in the reverse of the order they arrive in.
        carOwnershipPeriodsAdapter.items = carCheckResult.ownersPeriod.reversed()
        carOwnershipPeriodsAdapter.notifyItemsChanged()
        findViewById<TextView>(R.id.carCheckResultCarModel).text = "${carCheckResult.car?.brand} ${carCheckResult.car?.model}"
        findViewById<TextView>(R.id.carCheckResultCarNumber).text = carCheckResult.car?.number
        findViewById<TextView>(R.id.carCheckResultCarYear).text = carCheckResult.car?.year
        findViewById<TextView>(R.id.carCheckResultWheel).text = carCheckResult.car?.steering
        findViewById<TextView>(R.id.carCheckResultCarColor).text = carCheckResult.car?.color
        findViewById<TextView>(R.id.carCheckResultEngineVolume).text = carCheckResult.car?.engineVolume
        // Comparing with true sends a null flag into the not-pledged branch.
        if(carCheckResult.arestExists == true) {
            findViewById<TextView>(R.id.carCheckResultPledge).setText(R.string.car_is_pledged)
            findViewById<TextView>(R.id.carCheckResultPledge).setTextColor(resources.getColor(R.color.colorRed))
        } else {
            findViewById<TextView>(R.id.carCheckResultPledge).setText(R.string.car_is_not_pledged)
            findViewById<TextView>(R.id.carCheckResultPledge).setTextColor(resources.getColor(R.color.secondaryTextColor))
        }
        findViewById<Button>(R.id.carCheckResultSaveCarButton).setOnClickListener {
            downloadPdf()
        }
    }

    private fun pay(fine: CarFine) {
        App.logEvent("Pay_Car_Fine")
        // The fines service is chosen for the active payment method. If none matches, a toast is
        // shown and pay returns before any request or progress dialog.
        val service = ServicesUtil.getServiceByCode("car_fines", CacheHelper.getActivePaymentMethod(this)) ?: run {
            toast(this, getString(R.string.service_not_found))
            return
        }
        val requester = CarFinesAmountRequester()
        progressDialog.show(getString(R.string.discount_check_))
        // The progress dialog shown above is dismissed only inside this callback.
        requester.requestAmount(this, service.id, fine.paymentNumber) {
            progressDialog.dismiss()
            // feeCheck is true only for a returned amount of exactly 0.0. iff and els then pick
            // between the fine's listed sum and that returned amount, and the !! below requires
            // the pick to be non-null before it is narrowed to Float.
            val feeCheck = it == 0.0
            val preparedFine = fine.sum.toDouble().iff(feeCheck).els(it)
            PaymentLauncher("CarCheck").launch(this, service, fine.paymentNumber, preparedFine!!.toFloat())
        }
    }
}
