/*
 * Shows a summary of a vehicle tax payment and submits it once the user confirms. onCreate reads
 * every input from the launching intent, binds the views and fills them. The pay button builds a
 * PayModel. When confirmationType is "EPAY_3D", the model goes to Payment3DSActivity, and the
 * result returns through onActivityResult. Otherwise the wallet API is called directly, and the
 * outcome goes to responsePayment or errorPayment. Both success paths end in onSuccessPayment,
 * which opens the receipt screen. The shared progress dialog is shown before either path starts
 * and is dismissed by whichever callback ends it.
 *
 * String keys for intent extras that activities in this package use to pass payment data to each
 * other.
 */
package ru.solvanor.beeline_wallet.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.r0adkll.slidr.Slidr
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.Address
import ru.solvanor.beeline_wallet.entities.PayModel
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PaymentResponse
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.TransportData
import ru.solvanor.beeline_wallet.extensions.activePaymentMethod
import ru.solvanor.beeline_wallet.features.payment.Payment3DSActivity

val KEY_ACCOUNT_INFO = "account_info"
val KEY_BILL = "bill"
val KEY_TRANSPORT_DATA = "key_transport_data"
val KEY_INN = "key_inn"
val KEY_ADDRESS = "key_address"
val KEY_COMISSION_AMOUNT = "comission_amount"
val KEY_CONFIRMATION_TYPE = "key_confirmation_type"
val KEY_EMAIL = "email"
val KEY_SMS_CODE = "sms_code"

/**
 * All lateinit fields below are assigned in onCreate. Reading one before then throws
 * UninitializedPropertyAccessException.
 */
class CarTaxPayConfirmActivity : ToolbarActivity() {

    private lateinit var service: Service
    /**
     * Amount the user pays, commission included. showData derives the net sum by subtracting
     * comissionAmount from it.
     */
    private lateinit var totalAmount: String
    private lateinit var comissionAmount: String
    private lateinit var address: Address
    private lateinit var transportData: TransportData
    private lateinit var inn: String
    private lateinit var smsCode: String
    private lateinit var accountInfo: String
    private lateinit var email: String
    /**
     * Compared against "EPAY_3D" in onPayClick to choose between the 3-D Secure screen and a
     * direct API payment.
     */
    private lateinit var confirmationType: String
    /**
     * Its id is sent with the payment, and the object itself is passed to every logPaymentResult
     * call.
     */
    private lateinit var paymentMethod: PaymentMethod

    private lateinit var progress: CustomProgressFragmentDialog

    private lateinit var servieNameView: TextView
    private lateinit var accountInfoView: TextView
    private lateinit var innView: TextView
    private lateinit var transportTypeView: TextView
    private lateinit var transportYearView: TextView
    private lateinit var engineVolumeView: TextView
    private lateinit var carNumberView: TextView
    private lateinit var regionView: TextView
    private lateinit var districtView: TextView
    private lateinit var villageView: TextView
    private lateinit var amountView: TextView
    private lateinit var totalAmountView: TextView
    private lateinit var comissionAmountView: TextView

    /**
     * The call order matters. showData reads both the extras loaded by initParams and the views
     * bound by initUI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.car_tax_pay_confirm_activity)
        Slidr.attach(this)
        setTitle(R.string.pay_tax)
        initParams()
        initUI()
        showData()
    }

    /**
     * Every extra is mandatory. A missing bundle or key fails on !!, and a value of the wrong type
     * fails on the cast, so the activity crashes before any UI is shown.
     */
    private fun initParams() {
        service = intent.extras!!.get("service") as Service
        totalAmount = intent.extras!!.get("payment_amount") as String
        comissionAmount = intent.extras!!.getString(KEY_COMISSION_AMOUNT)!!
        address = intent.extras!!.get(KEY_ADDRESS) as Address
        transportData = intent.extras!!.get(KEY_TRANSPORT_DATA) as TransportData
        inn = intent.extras!!.getString(KEY_INN)!!
        smsCode = intent.extras!!.getString(KEY_SMS_CODE)!!
        accountInfo = intent.extras!!.getString(KEY_ACCOUNT_INFO)!!
        email = intent.extras!!.getString(KEY_EMAIL)!!
        confirmationType = intent.extras!!.getString(KEY_CONFIRMATION_TYPE)!!
        paymentMethod = activePaymentMethod()
    }

    private fun initUI() {
        // A single dialog instance is reused across payment attempts. It is shown in onPayClick
        // and dismissed by the result callbacks.
        progress = CustomProgressFragmentDialog(this, false)
        servieNameView = findViewById(R.id.textNameService)
        accountInfoView = findViewById(R.id.textStatus)
        innView = findViewById(R.id.textNumber)
        transportTypeView = findViewById(R.id.transportType)
        transportYearView = findViewById(R.id.carYear)
        engineVolumeView = findViewById(R.id.engineVolume)
        carNumberView = findViewById(R.id.carNumber)
        regionView = findViewById(R.id.region)
        districtView = findViewById(R.id.district)
        villageView = findViewById(R.id.village)
        amountView = findViewById(R.id.textSum)
        totalAmountView = findViewById(R.id.totalSum)
        comissionAmountView = findViewById(R.id.textCommission)
        findViewById<View>(R.id.btnPay).setOnClickListener { v ->
            onPayClick(v)
        }
    }

    private fun onPayClick(v: View) {
        // Arguments are positional. The details map is filled after construction rather than
        // passed in.
        val payModel = PayModel(
                service.id,
                inn,
                totalAmount,
                comissionAmount,
                emptyList(),
                smsCode)
        // District and village are sent by id, while showData displays their names. Volume and
        // year are converted to strings because the map holds text values.
        with(payModel.details) {
            put("district", address.district.id)
            put("village", address.village.id)
            put("autonumber", transportData.number)
            put("autovolume", transportData.volume.toString())
            put("year", transportData.year.toString())
            put("transport_type", transportData.type.code)
            put("full_name", accountInfo)
            put("email", email)
        }
        payModel.paymentMethodId = paymentMethod.id

        // Shown before the branch, so each path must dismiss it: onActivityResult for 3-D Secure,
        // responsePayment or errorPayment for the direct call.
        progress.show(getString(R.string.payment_processing))
        // Exact, case-sensitive match. Any other value, including an empty string, takes the
        // direct API path.
        if (confirmationType == "EPAY_3D") {
            val intent = Intent(this, Payment3DSActivity::class.java)
            // Request code 1 is the value onActivityResult checks before treating the result as a
            // payment.
            startActivityForResult(intent
                    .putExtra("service", service)
                    .putExtra("payModel", payModel)
                    , 1)
        } else {
            // The subscription is kept in disposables. Results pass through ObserveOnMainThread
            // before reaching callbacks that show toasts and start activities.
            disposables.add(App.getWalletAPI(this)
                    .payment(payModel)
                    .compose(ObserveOnMainThread())
                    .subscribeBy(
                            onNext = {
                                responsePayment(it)
                            },
                            onError = {
                                errorPayment(it)
                            }
                    )
            )
        }
    }

    /**
     * Handles errors raised by the request stream itself, such as a failed connection, as opposed
     * to an error status from the server. The user sees a generic network message and a fixed
     * fallback reason is logged.
     */
    private fun errorPayment(it: Throwable) {
        progress.dismiss()
        Toast.makeText(this,
                R.string.intertnet_problem,
                Toast.LENGTH_LONG)
                .show()
        App.logEvent("Pay_Transport_Tax", EventData("Result", "Fail"))
        App.logPaymentResult(
                service.name,
                totalAmount,
                "Fail",
                "Неизвестная ошибка",
                paymentMethod)
    }

    /**
     * Forwards the same inputs plus the bill to the receipt screen. The "payment_amount" and
     * "service" keys are plain literals, matching the keys initParams reads.
     */
    private fun onSuccessPayment(bill: String) {
        val intent = Intent(this, CarTaxReceiptActivity::class.java)
        with(intent) {
            putExtra("payment_amount", totalAmount)
            putExtra(KEY_BILL, bill)
            putExtra(KEY_COMISSION_AMOUNT, comissionAmount)
            putExtra(KEY_ACCOUNT_INFO, accountInfo)
            putExtra("service", service)
            putExtra(KEY_TRANSPORT_DATA, transportData)
            putExtra(KEY_ADDRESS, address)
            putExtra(KEY_INN, inn)
        }
        startActivity(intent)
    }

    /**
     * Only a successful HTTP response with status SUCCESS counts as paid. FAIL shows the server's
     * data.message, while ERROR and any other status show a generic message. Logged failure
     * reasons come from data.message for FAIL and from the top-level message otherwise, falling
     * back to fixed text when null.
     */
    private fun responsePayment(it: Response<ResponseModel<PaymentResponse>>) {
        progress.dismiss()
        if (it.isSuccessful) {
            if (it.body()!!.status == ServerStatus.SUCCESS) {
                // Both broadcasts go out before the receipt opens, so listeners can refresh
                // balance and history.
                sendBroadcast(Intent("balance.kg.balance_update_needed_event"))
                sendBroadcast(Intent("balance.kg.payment_made_event"))

                // A SUCCESS body is expected to carry data with a bill. A null body fails on the
                // !! above.
                val bill = it.body()!!.data.bill
                onSuccessPayment(bill)
                Toast.makeText(this,
                        R.string.successful_payment,
                        Toast.LENGTH_SHORT)
                        .show()
                App.logEvent("Pay_Transport_Tax", EventData("Result", "Success"))
                App.logPaymentResult(
                        service.name,
                        totalAmount,
                        "Success",
                        null,
                        paymentMethod)
            } else if (it.body()!!.status == ServerStatus.FAIL) {
                Toast.makeText(this,
                        it.body()!!.data.message,
                        Toast.LENGTH_SHORT)
                        .show()
                App.logEvent("Pay_Transport_Tax", EventData("Result", "Fail"))
                App.logPaymentResult(
                        service.name,
                        totalAmount,
                        "Fail",
                        it.body()!!.data.message ?: "Ошибка на сервере",
                        paymentMethod)
            } else if (it.body()!!.status == ServerStatus.ERROR) {
                Toast.makeText(this,
                        R.string.service_problem,
                        Toast.LENGTH_LONG)
                        .show()
                App.logEvent("Pay_Transport_Tax", EventData("Result", "Fail"))
                App.logPaymentResult(
                        service.name,
                        totalAmount,
                        "Fail",
                        it.body()!!.message ?: "Ошибка на сервере",
                        paymentMethod)
            } else {
                Toast.makeText(this,
                        R.string.service_problem,
                        Toast.LENGTH_LONG)
                        .show()
                App.logEvent("Pay_Transport_Tax", EventData("Result", "Fail"))
                App.logPaymentResult(
                        service.name,
                        totalAmount,
                        "Fail",
                        it.body()!!.message ?: "Ошибка на сервере",
                        paymentMethod)
            }

        } else {
            // For a non-2xx response Retrofit's body() is null, so the logged reason is normally
            // the fixed fallback text.
            Toast.makeText(this,
                    R.string.unknown_error,
                    Toast.LENGTH_LONG)
                    .show()
            App.logEvent("Pay_Transport_Tax", EventData("Result", "Fail"))

            App.logPaymentResult(
                    service.name,
                    totalAmount,
                    "Fail",
                    it.body()?.message ?: "Неизвестная ошибка",
                    paymentMethod)
        }
    }

    /**
     * Display-only. Amounts appear exactly as received, except the net sum, which is recomputed.
     */
    private fun showData() {
        servieNameView.text = service.name
        innView.text = inn
        accountInfoView.text = accountInfo
        transportTypeView.text = transportData.type.description
        transportYearView.text = transportData.year.toString()
        engineVolumeView.text = transportData.volume.toString()
        carNumberView.text = transportData.number
        regionView.text = address.region.name
        districtView.text = address.district.name
        villageView.text = address.village.name
        totalAmountView.text = totalAmount
        comissionAmountView.text = comissionAmount
        amountView.text = calcAmount(totalAmount, comissionAmount)
    }

    /**
     * Both strings must parse as decimals, otherwise toBigDecimal throws. For example, "105.00" minus
     * "5.00" gives 100.0, formatted as "100.00"; the decimal separator follows the default locale.
     */
    private fun calcAmount(totalAmount: String, comissionAmount: String) : String{
        val calc = totalAmount.toBigDecimal() - comissionAmount.toBigDecimal()
        return String.format("%.2f", calc)
    }

    /**
     * A value of -1 is Activity.RESULT_OK. Any other result, such as the user backing out of 3-D
     * Secure, only dismisses the progress dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == -1 && requestCode == 1) {
            // finish() does not end this method. The receipt is still started, and this screen
            // closes behind it.
            finish()
            // If the 3-D Secure screen returns no bill, the receipt receives an empty string.
            val bill = data?.getStringExtra("bill") ?: ""
            onSuccessPayment(bill)
            Toast.makeText(this, R.string.successful_payment, Toast.LENGTH_SHORT).show()
            App.logEvent("Pay_Transport_Tax", EventData("Result", "Success"))
        }
        progress.dismiss()
    }
}
