/*
 * Shows a progress screen, reads payment parameters and a service code from the launch intent,
 * loads the app's required data, then opens payment for the matching service or shows an error.
 * onCreate parses the extras into paymentExtras and serviceCode, and onStart starts
 * loadRequiredData. The loader callback saves the data to the cache, rebuilds GlobalContext for
 * the active payment method and, on the UI thread, passes the loaded service codes to
 * onServicesLoaded, which filters them by name and calls findServiceAndLoad. Every outcome ends
 * with finish(); after a network error, finish waits until the alert dialog's listener fires.
 */
package ru.solvanor.beeline_wallet.activities

import android.os.Bundle
import android.widget.Toast
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.dataloader.RequiredDataLoader
import ru.solvanor.beeline_wallet.api.dataloader.RequiredDataSaver
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentExtras
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.ServiceCode
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.ServicesUtil
import ru.solvanor.beeline_wallet.utils.TextUtil

class ServiceLoaderActivity : ToolbarActivity() {

    private lateinit var paymentExtras: PaymentExtras
    private var serviceCode: String? = null

    /**
     * Picks a server-specific service id from the code's details map: the "umai" key when the
     * active method's server is Umai, the "doscredo" key when it is Dos. Any other combination
     * leaves service null, which shows a toast, and the activity finishes in every case.
     */
    private fun findServiceAndLoad(targetService: ServiceCode, activePaymentMethod: PaymentMethod) {
        val from = this.intent.extras!!.getString("from", "Loader")

        val details = targetService.details
        var service: Service? = null
        if (activePaymentMethod.type.server.isUmai() && details.containsKey("umai")) {
            service = ServicesUtil.getServiceById(details["umai"]!!)
        } else if (activePaymentMethod.type.server.isDos() && details.containsKey("doscredo")) {
            service = ServicesUtil.getServiceById(details["doscredo"]!!)
        }

        if (service != null) {
            val capitalize = TextUtil.capitalize(from)
            // PaymentLauncher runs only when specialProcessing returns false. The source falls
            // back to "Loader", and a missing requisite or missing notify numbers become empty
            // strings.
            if (!ServicesUtil.specialProcessing(this, activePaymentMethod, service, capitalize, this.paymentExtras)) {
                PaymentLauncher(
                    this.paymentExtras.source ?: "Loader",
                    this.paymentExtras.details
                )
                    .launch(
                        this@ServiceLoaderActivity,
                        service,
                        this.paymentExtras.requisite ?: "",
                        this.paymentExtras.amount,
                        this.paymentExtras.notifyNumbers ?: "",
                        this.paymentExtras.fixedAmount,
                        null
                    )
            }
        } else {
            Toast.makeText(this, R.string.service_not_found, Toast.LENGTH_SHORT).show()
        }

        finish()
    }

    private fun loadParams(): PaymentExtras {
        val paymentExtras = PaymentExtras()
        // A comma decimal separator is accepted, so "12,50" becomes 12.5. An absent amount gives
        // 0, and a non-numeric value makes toFloat throw NumberFormatException.
        paymentExtras.amount = this.intent.extras!!.getString("amount", "0")
            .replace(",", ".").toFloat()
        paymentExtras.fixedAmount = this.intent.extras!!.getBoolean("amount_fixed", false)
        paymentExtras.requisite = this.intent.extras!!.getString("requisite")
        paymentExtras.notifyNumbers = this.intent.extras!!.getString("notify_numbers")
        paymentExtras.source = this.intent.extras!!.getString("from")
        // details is replaced only when the intent carries it; otherwise it keeps the
        // PaymentExtras default.
        if (this.intent.hasExtra("details")) {
            paymentExtras.details = this.intent.extras!!.getSerializable("details") as HashMap<String, String>
        }

        return paymentExtras
    }

    private fun loadRequiredData() {
        // The same saver instance goes to the loader and is read again in the callback, so
        // serviceCodes holds what this load produced.
        val requiredDataLoader = RequiredDataSaver()

        RequiredDataLoader(requiredDataLoader).loadRequiredData(
            CacheHelper.getSettings(this)
        ) {
            // Both UI outcomes are posted with runOnUiThread, so they run on the main thread
            // whichever thread delivers the callback.
            if (requiredDataLoader.saveDataInCache(this)) {
                val activePaymentMethod = CacheHelper.getActivePaymentMethod(this)
                GlobalContext.initContext(this)
                GlobalContext.invalidateServicesAndCategories(this, activePaymentMethod)

                this.runOnUiThread { this.onServicesLoaded(requiredDataLoader.serviceCodes, activePaymentMethod) }
            } else {
                this.runOnUiThread {
                    DialogUtils.showAlertDialog(
                        this,
                        this.getString(R.string.app_name),
                        this.getString(R.string.network_error),
                        DialogListener { this.finish() })
                }
            }
        }
    }

    /**
     * Collects every code whose name equals serviceCode, but only the first match is used. With no
     * match, the activity shows an error and finishes.
     */
    fun onServicesLoaded(serviceCodes: List<ServiceCode>, paymentMethod: PaymentMethod) {
        val targetServices = ArrayList<ServiceCode>()

        for (service in serviceCodes) {
            if (service.name == this.serviceCode) {
                targetServices.add(service)
            }
        }

        if (targetServices.isEmpty()) {
            this.showErrorAndFinish()
        } else {
            this.findServiceAndLoad(targetServices[0], paymentMethod)
        }
    }

    private fun showErrorAndFinish() {
        // The toast text depends on the active account type: DOS gets the Umai message, and any
        // other type gets the balance message.
        if (CacheHelper.getActivePaymentMethod(this).type == AccountType.DOS) {
            Toast.makeText(this, this.getString(R.string.cannot_load_service_umai), Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, this.getString(R.string.cannot_load_service_balance), Toast.LENGTH_LONG).show()
        }
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_progress_bar)
        this.setTitle(R.string.service)
        try {
            this.paymentExtras = this.loadParams()
        } catch (e: NumberFormatException) {
            this.showErrorAndFinish()
            return
        }
        this.serviceCode = this.intent.getStringExtra("service_code")
    }

    override fun onStart() {
        super.onStart()
        // Reads the intent instead of the serviceCode field. A load starts on every onStart, but
        // each completed path finishes the activity.
        if (this.intent.getStringExtra("service_code") != null) {
            this.loadRequiredData()
        } else {
            this.showErrorAndFinish()
        }
    }
}
