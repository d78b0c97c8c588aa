/*
 * Resolves a payment service from intent extras and a remote account lookup, hands it to the
 * payment launcher, then closes. On create, observedGet builds the view model from the "uuid"
 * extra and watches its account data. A non-empty map triggers loadRequiredData, which refreshes
 * cached settings and global services. onServicesLoaded then picks the service code named by the
 * "service_code" extra, and findServiceAndLoad chooses the concrete service for the active payment
 * method's server. initParams must run in onCreate before this chain, because the code match and
 * the amount check read serviceCode and typeOfPay. Every path ends in finish().
 */
package ru.solvanor.beeline_wallet.activities

import android.app.Application
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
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

class OptimaLoaderActivity : AppCompatActivity() {

    /**
     * Filled from the "amount" extra inside loadParams and passed to the launcher as a Float.
     */
    private var amount: Double = 0.0
    private var serviceCode: String? = null
    /**
     * When true, the amount is fixed and must equal the payment_sum in the account data.
     */
    private var typeOfPay: Boolean = false
    private lateinit var paymentExtras: PaymentExtras
    /**
     * Cleared by loadParams on a sum mismatch; once false, findServiceAndLoad shows the not-found
     * toast instead of launching.
     */
    private var checkPayment = true

    /**
     * Picks a service id from the code's details by the active method's server: Umai servers use
     * the "umai" entry, otherwise Dos servers use "doscredo". Any other server, or a missing key,
     * leaves service null.
     */
    private fun findServiceAndLoad(serviceCode: ServiceCode, activePaymentMethod: PaymentMethod, data: Map<String, Any>){
        val extras: Bundle = intent.extras!!
        val from = extras.getString("from", "Loader")
        val details: Map<String, Int> = serviceCode.details
        var service: Service? = null
        if(activePaymentMethod.type.server.isUmai() && details.containsKey("umai")){
            service = ServicesUtil.getServiceById(details["umai"]!!)
        }else{
            if(activePaymentMethod.type.server.isDos() && details.containsKey("doscredo")){
                service = ServicesUtil.getServiceById(details["doscredo"]!!)
            }
        }
        // Must run before the check below, because it can clear checkPayment.
        paymentExtras = loadParams(data)
        if (service != null && checkPayment) {
            // When special processing returns false, the generic launcher is used; empty strings
            // replace a missing requisite and missing notify numbers.
            if (!ServicesUtil.specialProcessing(
                    this,
                    activePaymentMethod,
                    service,
                    TextUtil.capitalize(from),
                    paymentExtras
                )
            ) {
                val launcher =
                    PaymentLauncher(paymentExtras.source ?: "Loader", paymentExtras.details)
                launcher.launch(
                    this,
                    service,
                    paymentExtras.requisite ?: "",
                    amount.toFloat(),
                    paymentExtras.notifyNumbers ?: "",
                    paymentExtras.fixedAmount,
                    null
                )
            }
        }else{
            Toast.makeText(this, R.string.service_not_found, Toast.LENGTH_SHORT).show()
        }
        // The activity closes on every branch, after any launch call has returned.
        finish()
    }

    private fun initParams() {
        val extras: Bundle = intent.extras!!
        typeOfPay = extras.getBoolean("TYPE_OF_PAY")
        serviceCode = extras.getString("service_code")
    }

    /**
     * With fixed pay, data["payment_sum"] is compared with amount as it is. For
     * example, amount 150.7 passes only with a payment_sum of 150.7, while 150.0 clears
     * checkPayment. The requisite comes from "account_id" through an as String? cast, which throws
     * if the value is another type.
     */
    private fun loadParams(data: Map<String, Any>): PaymentExtras {
        val paymentExtras = PaymentExtras()
        val extras: Bundle = intent.extras!!
        amount = extras.getDouble("amount")
        if (typeOfPay) {
            paymentExtras.fixedAmount = typeOfPay

            if(data["payment_sum"] != amount){
                Toast.makeText(this, "Стоимость не совпадает", Toast.LENGTH_SHORT).show()
                checkPayment = false
            }
        }
        paymentExtras.requisite = data["account_id"] as String?
        return paymentExtras
    }

    private fun loadRequiredData(data: Map<String, Any>) {
        val saver = RequiredDataSaver()
        val loader = RequiredDataLoader(saver)
        // The result of saving into the cache decides the outcome; on success, the global context
        // and services are rebuilt for the active payment method before matching.
        loader.loadRequiredData(CacheHelper.getSettings(this)) {
            if (saver.saveDataInCache(this)) {
                val activePaymentMethod = CacheHelper.getActivePaymentMethod(this)
                GlobalContext.initContext(this)
                GlobalContext.invalidateServicesAndCategories(this, activePaymentMethod)
                // Toasts, dialogs and finish are posted to the main thread, whatever thread the
                // loader calls back on.
                runOnUiThread { onServicesLoaded(saver.serviceCodes, activePaymentMethod, data) }
            } else {
                runOnUiThread {
                    DialogUtils.showAlertDialog(
                        this,
                        getString(R.string.app_name),
                        getString(R.string.network_error),
                        DialogListener { finish() })
                }
            }
        }
    }

    private fun observedGet(){
        val extras: Bundle = intent.extras!!
        val uuid = extras.getString("uuid")
        val application: Application = application
        // The "uuid" extra is required; !! throws if it is absent.
        val optimaFactory = OptimaFactory(application, uuid!!)
        val viewModel = ViewModelProvider(this, optimaFactory).get(OptimaActivityViewModel::class.java)
        viewModel.account_id.observe(this, object : Observer<Map<String, Any>> {
            override fun onChanged(it: Map<String, Any>) {
                // An empty map means no account data; the toast shown depends on whether the
                // active account type is DOS.
                if(it.isEmpty()){
                    if (CacheHelper.getActivePaymentMethod(this@OptimaLoaderActivity)
                            .type == AccountType.DOS){
                        Toast.makeText(this@OptimaLoaderActivity, R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
                    }else{
                        Toast.makeText(this@OptimaLoaderActivity, R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
                    }
                    finish()
                }else{
                    loadRequiredData(it)
                }
            }
        })
    }

    fun onServicesLoaded(
        serviceCodes: List<ServiceCode>,
        activePaymentMethod: PaymentMethod,
        data: Map<String, Any>
    ){
        // Collects codes whose name equals the "service_code" extra; only the first match is used,
        // and no match leads to the error toast.
        val codes: MutableList<ServiceCode> = mutableListOf()
        for (code: ServiceCode in serviceCodes) {
            if(code.name == serviceCode){
                codes.add(code)
            }
        }
        if (codes.isEmpty()){
            showErrorAndFinish()
        }else{
            findServiceAndLoad(codes[0], activePaymentMethod, data)
        }
    }

    private fun showErrorAndFinish() {
        if (CacheHelper.getActivePaymentMethod(this).type == AccountType.DOS){
            Toast.makeText(this, R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show()
        }else{
            Toast.makeText(this, R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show()
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_optima_loader)
        initParams()
        observedGet()
    }

    /**
     * observedGet runs once from onCreate, so the lookup does not begin again when the activity
     * returns to the foreground.
     */
    override fun onStart() {
        super.onStart()
    }
}
