/*
 * Shows a screen for paying money into a shared account's phone number and runs the payment.
 * onCreate binds the views and reads the CommonAccount from the intent. It then resolves the
 * Service from the operator code of the account's number and draws the data it has. A server call
 * then refreshes the account's phones and closed state, and the screen is drawn again. Paying
 * takes two requests: accountInfo returns the commission, the total and whether an SMS was sent,
 * then makePayment either opens Payment3DSActivity with request code 1 or posts the payment
 * directly. The progress dialog opened in onPayClick is closed by whichever callback ends the
 * flow.
 */
package ru.solvanor.beeline_wallet.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.r0adkll.slidr.Slidr

import io.reactivex.rxkotlin.subscribeBy

import java.util.Locale

import kg.balance.commons.logger.EventData

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.InputSmsDialog
import ru.solvanor.beeline_wallet.entities.PayModel
import ru.solvanor.beeline_wallet.entities.PaymentData
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.PaymentResponse
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.extensions.activePaymentMethod
import ru.solvanor.beeline_wallet.features.payment.Payment3DSActivity
import ru.solvanor.beeline_wallet.listeners.InputDialogListener
import ru.solvanor.beeline_wallet.utils.MobileOperatorsUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class DonateToCommonAccountActivity : ToolbarActivity() {
    private lateinit var service: Service
    /**
     * Stays -1 until initParams copies service.id; onPayClick and the SMS callback send this field
     * to the server.
     */
    private var serviceId: Int = -1
    private lateinit var account: CommonAccount
    private lateinit var progress: CustomProgressFragmentDialog
    /**
     * Read once in initParams and used for PayModel.paymentMethodId and every payment log, while
     * onPayClick reads activePaymentMethod again for the check request.
     */
    private lateinit var paymentMethod: PaymentMethod

    lateinit var name: TextView
    lateinit var description: TextView
    lateinit var sumInput: EditText
    lateinit var donateButton: Button
    lateinit var paidSumText: TextView

    /**
     * Handles a transport error on the final payment call: closes the dialog and logs a failure
     * with a fixed reason text.
     */
    private fun errorPayment (throwable: Throwable) {
        progress.dismiss()
        Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
        App.logEvent("Pay_To_Common_Account", EventData("Result", "Fail"))
        App.logPaymentResult(service.name, sumInput.text.toString(), "Fail", "Неизвестная ошибка", paymentMethod)
    }

    /**
     * Returns how much the registered number has paid, formatted with no decimals in the default
     * locale, so 150.6 becomes "151". Returns "0" if phones is null or no phone matches.
     */
    private fun getUserPaidSum():String{
        account.phones?.forEach {
            if(it.phoneNo == GlobalContext.numberPhoneRegistration)
                return String.format("%.0f", it.amountPaid)
        }
        return "0"
    }

    private fun initParams() {
        // The cast throws if the "common_account" extra is missing, so this screen can't open
        // without it.
        account = (intent.extras?.get("common_account") as CommonAccount)
        val code = MobileOperatorsUtil.getServiceCode(account.phoneToPay)
        // The !! throws if no service matches the operator code for the active payment method.
        service = ServicesUtil.getServiceByCode(code, activePaymentMethod())!!
        serviceId = service.id
        paymentMethod = activePaymentMethod()
    }

    /**
     * The result merges phones and closed into the existing account instead of replacing it, so
     * name and description still come from the intent extra.
     */
    private fun loadAdditionalData (){
        disposables.add(App.getWalletAPI(this)
            .getCommonAccountDetails(account.textCode)
            .compose(ObserveOnMainThread())
            .subscribeBy (
                onError = ::onGetDetailsError,
                onNext = ::onGetDetailsSuccess
            )
        )
    }

    private fun onGetDetailsError (throwable: Throwable){
        Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
    }

    private fun onGetDetailsSuccess (response: Response<ResponseModel<CommonAccount>>){
        // Any other status or HTTP error is ignored here, and the screen keeps showing the intent
        // data.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            val details = response.body()!!.data!!
            account.phones = details.phones
            account.closed = details.closed
            showData()
        }
    }

    private fun onPayClick (view: View) {
        if (validForm()) {
            // This local copy shadows the field but holds the same value.
            val serviceId =  this.serviceId
            val number = account.phoneToPay
            val amount = sumInput.text.toString()
            val paymentMethodId = activePaymentMethod().id
            val call = App.getWalletAPI(this).accountInfo(serviceId, number, amount, paymentMethodId)
            // Shown before subscribing. On a successful check it stays open through makePayment
            // until responsePayment, errorPayment or onActivityResult closes it.
            progress.show()
            disposables.add(
                call.compose(ObserveOnMainThread())
                    .subscribeBy(
                        onError = ::paymentCheckError,
                        onNext = ::paymentCheckSuccess
                )
            )
        }
    }

    private fun paymentCheckError (throwable: Throwable) {
        progress.dismiss()
        Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
    }

    private fun paymentCheckSuccess (response: Response<ResponseModel<PaymentData>>) {
        if (response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                val data = response.body()!!.data

                // Defaults when there is no commission: the total sent is the amount as typed and
                // the commission is "0".
                var commission = "0"
                var total = sumInput.text.toString()

                var needsSms = false
                // A null confirmation type becomes "", so makePayment's "EPAY_3D" comparison can't
                // fail on null.
                val needsConfirmation = (data.confirmationType ?: "")

                // Commission, total and smsSent are read only when the commission is positive, so
                // an SMS code is never asked for when the commission is zero. With
                // commissionAmount 5.0 and totalAmount 105.0 this sends "5.00" and "105.00".
                // Locale.US keeps a dot as the decimal separator.
                if (data.commissionAmount > 0) {
                    commission = String.format(Locale.US, "%.2f", data.commissionAmount)
                    total = String.format(Locale.US, "%.2f", data.totalAmount)
                    needsSms = data.smsSent
                }
                if (needsSms) {
                    val callback = object : InputDialogListener {
                        override fun onTextInputted(text: String) {
                            // Runs when the user enters the code; the typed text is passed on as
                            // smsCode.
                            makePayment(serviceId, account.phoneToPay, total, commission, text, needsConfirmation)
                        }
                    }
                    val fragment = InputSmsDialog(this, callback)
                    fragment.show()
                } else {
                    makePayment(serviceId, account.phoneToPay, total, commission, "", needsConfirmation)
                }
            } else if (response.body()!!.status == ServerStatus.FAIL) {
                progress.dismiss()
                val data = response.body()!!.data

                Toast.makeText(this, data.message, Toast.LENGTH_LONG).show()
            } else if (response.body()!!.status == ServerStatus.ERROR) {
                progress.dismiss()

                Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()
            }

        } else {
            progress.dismiss()

            Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Handles the direct payment call; it always closes the progress dialog first, whatever the
     * outcome.
     */
    private fun responsePayment (response: Response<ResponseModel<PaymentResponse>>) {
        progress.dismiss()

        if (response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                // These action strings are what any receivers listen for, so renaming them stops
                // those updates.
                sendBroadcast(Intent("balance.kg.balance_update_needed_event"))
                sendBroadcast(Intent("balance.kg.payment_made_event"))
                finish()
                Toast.makeText(this, R.string.successful_payment, Toast.LENGTH_SHORT).show()
                App.logEvent("Pay_To_Common_Account", EventData("Result", "Success"))
                App.logPaymentResult(service.name, sumInput.text.toString(), "Success", null, paymentMethod)
            }  else if (response.body()!!.status == ServerStatus.FAIL) {
                val data = response.body()!!.data
                val message = data.message

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                App.logEvent("Pay_To_Common_Account", EventData("Result", "Fail"))
                // The toast shows data.message, but the log records the envelope's message, or a
                // fixed text if that is null.
                App.logPaymentResult(service.name, sumInput.text.toString(), "Fail", response.body()!!.message ?: "Неизвестная ошибка", paymentMethod)
            }  else if (response.body()!!.status == ServerStatus.ERROR) {
                val message = R.string.service_problem

                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                App.logEvent("Pay_To_Common_Account", EventData("Result", "Fail"))
                App.logPaymentResult(service.name, sumInput.text.toString(), "Fail", response.body()!!.message ?: "Неизвестная ошибка", paymentMethod)
            } else {
                val message = R.string.service_problem

                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                App.logEvent("Pay_To_Common_Account", EventData("Result", "Fail"))
                App.logPaymentResult(service.name, sumInput.text.toString(), "Fail", response.body()!!.message ?: "Неизвестная ошибка", paymentMethod)
            }
        } else {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show()
            App.logEvent("Pay_To_Common_Account", EventData("Result", "Fail"))
            // The body is read with ?. here because an HTTP error may have no body.
            App.logPaymentResult(service.name, sumInput.text.toString(), "Fail", response.body()?.message ?: "Неизвестная ошибка", paymentMethod)
        }
    }

    /**
     * Checks only that the field isn't blank; the number itself is never parsed here.
     */
    private fun validForm():Boolean{
        if(sumInput.text.isBlank()){
            sumInput.error = getString(R.string.please_fill_this_field)
            return false
        }
        return true
    }

    /**
     * Must run before initParams and showData: showData writes to these views and the callbacks
     * use progress.
     */
    fun initUI(){
        progress = CustomProgressFragmentDialog(this)

        name = findViewById(R.id.donate_to_common_account_name)
        description = findViewById(R.id.donate_to_common_account_descpription)
        sumInput = findViewById(R.id.activity_donate_to_common_acc_edittext)
        donateButton = findViewById(R.id.donate_to_common_account_donate_btn)
        paidSumText = findViewById(R.id.new_activity_common_account_admin_total_sum)
        donateButton.setOnClickListener {
            onPayClick(it)
        }
    }

    /**
     * Builds the PayModel from the values the check returned, plus the account code and the
     * payment method captured in initParams.
     */
    fun makePayment(serviceId: Int, number: String, amount: String, commissionAmount: String, smsCode: String, confirmationType: String) {
        val payModel = PayModel(serviceId, number, amount, commissionAmount, emptyList(), smsCode)
        payModel.commonAccountCode = account.textCode
        payModel.paymentMethodId = paymentMethod.id

        // "EPAY_3D" hands the model to the 3-D Secure screen. Request code 1 must match the check
        // in onActivityResult.
        if (confirmationType == "EPAY_3D") {
            val intent = Intent(this, Payment3DSActivity::class.java)
            intent.putExtra("service", service)
            intent.putExtra("payModel", payModel)
            startActivityForResult(intent, 1)
        } else {
            val call = App.getWalletAPI(this).payment(payModel)
            disposables.add(call.compose(ObserveOnMainThread()).subscribeBy(onError = ::errorPayment, onNext = ::responsePayment))
        }
    }

    /**
     * The dialog is closed for any result. Success is reported only for RESULT_OK with code 1, and
     * unlike responsePayment it sends no broadcasts and no logPaymentResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            finish()
            Toast.makeText(this, R.string.successful_payment, Toast.LENGTH_SHORT).show()
            App.logEvent("Pay_To_Common_Account", EventData("Result", "Success"))
        }

        progress.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate_to_common_account)
        Slidr.attach(this)
        initUI()
        // initParams has to come before the two calls below, since both read account.
        initParams()
        loadAdditionalData()
        // Draws the intent data right away; onGetDetailsSuccess calls showData again once the
        // phones arrive.
        showData()
    }

    /**
     * Can run more than once: it overwrites the three text fields from the current account state
     * each time.
     */
    fun showData () {
        name.text = account.name
        description.text = account.description
        paidSumText.text = getString(R.string.soms_short, getUserPaidSum())

    }
}
