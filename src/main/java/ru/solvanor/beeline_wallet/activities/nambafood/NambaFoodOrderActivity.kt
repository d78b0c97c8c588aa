/*
 * Collects delivery details for one cafe's cart, creates the order on the food-order API, then
 * checks and pays for it through the wallet API. onCreate reads the cafe, calculation and service
 * from the intent and binds the shared cart order, and onStart fills the form from that order or
 * from cached values. The next button validates the form, copies it into the order, caches it and
 * creates the order. A created order gives a transaction id for the account check, which may ask
 * the user to accept a commission and enter an SMS code before pay runs. pay either starts a 3-D
 * Secure screen or posts the payment directly, and a success dialog then clears the cart and
 * closes. One progress dialog is shared across all these steps.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import kg.balance.madinadesign.MadinaTextField
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.WebViewActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.InputSmsDialog
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PayModel
import ru.solvanor.beeline_wallet.entities.PaymentData
import ru.solvanor.beeline_wallet.entities.PaymentResponse
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.entities.nambafood.responses.NambaFoodCalculation
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodCreateOrder
import ru.solvanor.beeline_wallet.extensions.activePaymentMethod
import ru.solvanor.beeline_wallet.features.payment.Payment3DSActivity
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.InputDialogListener
import ru.solvanor.beeline_wallet.plugins.nambafood.NambafoodJWTGenerator
import ru.solvanor.beeline_wallet.utils.DialogUtils
import java.util.Locale

/**
 * The lateinit fields fill in a fixed order: onCreate sets the extras, cart and views before
 * onStart reads them, while orderDetails is set only after order creation succeeds, so pay and the
 * payment handlers rely on that step having run.
 */
class NambaFoodOrderActivity : ToolbarActivity() {
    /**
     * Keys for caching the last name, address and comment. Phone has no key; onStart falls back to
     * the registration number instead.
     */
    private val NAMBA_FOOD_NAME = "NambaFood:name"
    private val NAMBA_FOOD_ADDRESS = "NambaFood:address"
    private val NAMBA_FOOD_COMMENT = "NambaFood:comment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nambafood_order)
        // initParams must run before onStart, which reads order.
        initParams()
        initUI()
        setTitle(R.string.delivery)
    }

    private lateinit var nambaFoodObject: NambaFoodObject
    /**
     * calculation is signed into the order token and supplies delivery_sum in pay.
     */
    private lateinit var calculation: NambaFoodCalculation

    private lateinit var progress: CustomProgressFragmentDialog

    private lateinit var service: Service

    private fun initParams() {
        // Each extra is cast with a non-null `as`, so a missing or null extra throws here and the
        // screen cannot open.
        nambaFoodObject = intent.extras?.get("nambafood_cafe") as NambaFoodObject
        calculation = intent.extras?.get("nambafood_calculation_id") as NambaFoodCalculation

        // order is the same instance held in GlobalContext.nambaFoodCart, so changes made here
        // show in the shared cart map.
        order = getCart()

        service = intent.extras?.get("service") as Service
    }

    /**
     * Creates an empty order keyed by cafe id on first use; later calls return that same object.
     * The `!!` holds because the key was inserted just above if absent.
     */
    private fun getCart(): NambaFoodOrder {
        if (!GlobalContext.nambaFoodCart.containsKey(nambaFoodObject.id)) {
            GlobalContext.nambaFoodCart[nambaFoodObject.id] = NambaFoodOrder(nambaFoodObject.id)
        }

        return GlobalContext.nambaFoodCart[nambaFoodObject.id]!!
    }

    private lateinit var name: MadinaTextField
    private lateinit var address: MadinaTextField
    private lateinit var phone: MadinaTextField
    private lateinit var comment: MadinaTextField

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)
        name = findViewById(R.id.activity_nambafood_order_name)
        address = findViewById(R.id.activity_nambafood_order_address)
        phone = findViewById(R.id.activity_nambafood_order_phone)
        comment = findViewById(R.id.activity_nambafood_order_comment)
        // The only entry into the create, check and pay chain.
        findViewById<View>(R.id.activity_nambafood_order_next).setOnClickListener { proceedToPayment() }
        findViewById<View>(R.id.delivery_cost_info_btn).setOnClickListener {
            WebViewActivity.openWith(this, "https://nambafood.kg/delivery.html", getString(R.string.nambafood))
        }
    }

    private fun proceedToPayment() {
        // Form values are copied into the shared order before caching and creating, because the
        // order token is built from this order.
        if (validateFields()) {
            order.name = name.text.toString()
            order.phone = phone.text.toString()
            order.additionalInfo = comment.text.toString()
            order.address = address.text.toString()
            saveDeliveryDetails(order)
            createOrder()
        }
    }

    /**
     * Each value is saved under its own key; the phone number is not saved.
     */
    private fun saveDeliveryDetails(order: NambaFoodOrder) {
        CacheHelper.saveSharedValue(
            this@NambaFoodOrderActivity,
            NAMBA_FOOD_NAME,
            order.name
        )
        CacheHelper.saveSharedValue(
            this@NambaFoodOrderActivity,
            NAMBA_FOOD_ADDRESS,
            order.address
        )
        CacheHelper.saveSharedValue(
            this@NambaFoodOrderActivity,
            NAMBA_FOOD_COMMENT,
            order.additionalInfo
        )
    }

    private fun createOrder() {
        // This progress stays up after a successful creation and through to checkPayment, which
        // shows it again with a checking message; every failure branch dismisses it.
        progress.show()
        disposables.add(
            App.nambaFoodAPI.createOrder(
                "YOUR_NAMBAFOOD_API_TOKEN",
                NambafoodJWTGenerator.orderToken(
                    order,
                    calculation
                )
            )
                .compose(ObserveOnMainThread())
                .subscribeBy(
                    onNext = ::onCreateSuccess,
                    onError = ::onCreateError
                )
        )
    }

    private fun onCreateError(e: Throwable) {
        e.printStackTrace()
        progress.dismiss()
        Toast.makeText(this, R.string.cannot_create_order, Toast.LENGTH_SHORT).show()
    }

    private fun onCreateSuccess(response: Response<ResponseNambaFoodCreateOrder>) {
        // Three outcomes: HTTP success with a body whose success flag is true keeps the body in
        // orderDetails and moves on; a false flag shows the server's errorMsg; an HTTP failure or
        // empty body shows a generic message.
        if (response.isSuccessful && response.body() != null) {
            if (response.body()!!.success) {
                orderDetails = response.body()!!

                checkPayment(orderDetails.transactionId.toString(), orderDetails.total)
            } else {
                progress.dismiss()
                Toast.makeText(this, response.body()!!.errorMsg, Toast.LENGTH_SHORT).show()
            }
        } else {
            progress.dismiss()
            Toast.makeText(this, R.string.cannot_create_order, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The wallet is asked about this service and transaction, with the total as a string and the
     * active payment method's id, e.g. a total of 450 is sent as "450".
     */
    private fun checkPayment(transactionId: String, total: Int) {
        val accountInfo = App.getWalletAPI(this).accountInfo(
            service.id,
            transactionId,
            total.toString(),
            activePaymentMethod().id
        )
        progress.show(
            getString(
                R.string.payment_checking
            )
        )
        disposables.add(
            accountInfo
                .compose(ObserveOnMainThread())
                .subscribeBy(
                    onNext = ::paymentCheckSuccess,
                    onError = ::paymentCheckError
                )
        )
    }

    /**
     * The progress is dismissed first because the next steps show dialogs or start a payment that
     * shows its own progress.
     */
    private fun paymentCheckSuccess(response: Response<ResponseModel<PaymentData>>) {
        progress.dismiss()

        if (response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                val data = response.body()!!.data
                // Defaults used when there is no commission: commission "0", the integer order
                // total and no SMS step.
                var commission = "0"
                var total = orderDetails.total.toString()
                var isSmsSent = false
                // A missing confirmation type becomes empty, which pay treats as a direct payment.
                val confirmationType = data.confirmationType ?: ""

                // Only a positive commission replaces the defaults with server amounts formatted
                // to two decimals with a dot, e.g. commission 12.5 and total 462.5 become "12.50"
                // and "462.50", and asks the user to accept before going on. smsSent is only read
                // in this branch.
                if (data != null && data.commissionAmount > 0.0) {
                    commission = String.format(Locale.US, "%.2f", data.commissionAmount)
                    total = String.format(Locale.US, "%.2f", data.totalAmount)
                    isSmsSent = data.smsSent

                    ConfirmDialog(
                        this,
                        getString(R.string.nambafood),
                        getString(R.string.payment_commission_is_, commission),
                        getString(R.string.ok),
                        object : OnConfirmListener {
                            override fun onConfirm() {
                                userConfirmedCommission(isSmsSent, total, commission, confirmationType)
                            }
                        }
                    ).show()
                } else {
                    userConfirmedCommission(isSmsSent, total, commission, confirmationType)
                }
            } else {
                // FAIL shows the server's own message and ERROR a generic one; any other status
                // shows nothing.
                if (response.body()!!.status == ServerStatus.FAIL) {
                    val error = response.body()!!.data as PaymentData
                    Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
                } else if (response.body()!!.status == ServerStatus.ERROR) {
                    Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()
                }
            }
        } else {
            Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * If the server sent an SMS, the code the user types is passed to pay; otherwise pay gets an
     * empty code.
     */
    private fun userConfirmedCommission(isSmsSent: Boolean, total: String, commission: String, confirmationType: String) {
        if (isSmsSent) {
            InputSmsDialog(
                this,
                object : InputDialogListener {
                    override fun onTextInputted(inputted: String) {
                        pay(
                            total,
                            commission,
                            inputted,
                            confirmationType
                        )
                    }
                }
            ).show()
        } else {
            pay(
                total,
                commission,
                "",
                confirmationType
            )
        }
    }

    private fun paymentCheckError(error: Throwable) {
        progress.dismiss()
        Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
    }

    /**
     * The first failing check shows its message and stops. Phone must be non-blank and exactly 12
     * characters long, so a 10-character entry fails; the comment may be empty.
     */
    private fun validateFields(): Boolean {
        if (name.text.isBlank()) {
            Toast.makeText(this, R.string.enter_name, Toast.LENGTH_SHORT).show()
            return false
        }

        if (phone.text.isBlank() || phone.text.length != 12) {
            Toast.makeText(this, R.string.enter_phone_number_correctly, Toast.LENGTH_SHORT).show()
            return false
        }

        if (address.text.isBlank()) {
            Toast.makeText(this, R.string.enter_address, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    private fun clearOrderAndExit() {
        // Only the items are cleared; the order object with its delivery details stays in the
        // shared map, so onStart can refill the form next time.
        getCart().orderItems.clear()
        finish()
    }

    private fun onSuccessPayment(bill: String) {
        // Clearing the cart and closing the screen wait until the user taps the alert's button.
        DialogUtils.showAlertDialog(
            this@NambaFoodOrderActivity,
            getString(R.string.nambafood),
            getString(R.string.nambafood_successfull_ordered),
            object : DialogListener {
                override fun onButtonClick() {
                    clearOrderAndExit()
                }
            }
        )
    }

    private lateinit var order: NambaFoodOrder
    private lateinit var orderDetails: ResponseNambaFoodCreateOrder

    /**
     * The transaction id comes from the created order, so this runs only after onCreateSuccess has
     * set orderDetails. The amounts are the strings chosen in paymentCheckSuccess.
     */
    fun pay(
        totalAmount: String,
        commissionAmount: String,
        smsCode: String,
        confirmationType: String
    ) {
        val payModel = PayModel(
            service.id,
            orderDetails.transactionId.toString(),
            totalAmount,
            commissionAmount,
            listOf(),
            smsCode
        )

        payModel.details["delivery_sum"] = calculation.deliverySum.toString()
        // A cached active payment method, if any, sets the method id on the model.
        CacheHelper.getActivePaymentMethod(this)?.let { payModel.paymentMethodId = it.id }

        // This progress is dismissed by responsePayment, errorPayment or onActivityResult,
        // depending on the branch taken.
        progress.show(getString(R.string.payment_processing))
        // Only this exact confirmation type goes through the 3-D Secure screen, which gets the
        // service and the prepared model.
        if (confirmationType == "EPAY_3D") {
            // Request code 1 is handled in onActivityResult
            startActivityForResult(
                Intent(this, Payment3DSActivity::class.java)
                    .putExtra("service", service)
                    .putExtra(
                        "payModel",
                        payModel
                    ), 1
            )
        } else {
            disposables.add(
                App.getWalletAPI(this).payment(payModel)
                    .compose(ObserveOnMainThread())
                    .subscribeBy(
                        onNext = ::responsePayment,
                        onError = ::errorPayment
                    )
            )
        }
    }

    /**
     * Only SUCCESS counts as paid; every other server status, and an HTTP failure, shows a message
     * and logs a Fail result with the server's message or a fixed fallback text.
     */
    private fun responsePayment(response: Response<ResponseModel<PaymentResponse>>) {
        progress.dismiss()

        if (response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                // These two broadcasts let any component listening for these actions react to the
                // balance change and the new payment.
                sendBroadcast(Intent("balance.kg.balance_update_needed_event"))
                sendBroadcast(Intent("balance.kg.payment_made_event"))
                val paymentResponse = response.body()!!.data as PaymentResponse
                // Shows the dialog whose button clears the cart and closes the screen.
                onSuccessPayment(paymentResponse.bill)
                Toast.makeText(
                    this@NambaFoodOrderActivity,
                    R.string.successful_payment,
                    Toast.LENGTH_SHORT
                ).show()

                App.logEvent("Pay_Namba_Food", EventData("Result", "Success"))
                App.logPaymentResult(
                    service.name,
                    orderDetails.total.toString(),
                    "Success",
                    null,
                    this@NambaFoodOrderActivity.activePaymentMethod()
                )
            } else if (response.body()!!.status == ServerStatus.FAIL) {
                val paymentResponse = response.body()!!.data as PaymentResponse
                Toast.makeText(this, paymentResponse.message, Toast.LENGTH_SHORT).show()

                App.logEvent("Pay_Namba_Food", EventData("Result", "Fail"))
                App.logPaymentResult(
                    service.name,
                    orderDetails.total.toString(),
                    "Fail",
                    response.body()?.data?.message
                        ?: "Неизвестная ошибка",
                    this@NambaFoodOrderActivity.activePaymentMethod()
                )
            } else if (response.body()!!.status == ServerStatus.ERROR) {
                Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()
                App.logEvent("Pay_Namba_Food", EventData("Result", "Fail"))
                App.logPaymentResult(
                    service.name,
                    orderDetails.total.toString(),
                    "Fail",
                    response.body()?.data?.message
                        ?: "Неизвестная ошибка",
                    this@NambaFoodOrderActivity.activePaymentMethod()
                )
            } else {
                Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()

                App.logEvent("Pay_Namba_Food", EventData("Result", "Fail"))
                App.logPaymentResult(
                    service.name,
                    orderDetails.total.toString(),
                    "Fail",
                    response.body()?.data?.message
                        ?: "Неизвестная ошибка",
                    this@NambaFoodOrderActivity.activePaymentMethod()
                )
            }
        } else {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show()

            App.logEvent("Pay_Namba_Food", EventData("Result", "Fail"))
            App.logPaymentResult(
                service.name,
                orderDetails.total.toString(),
                "Fail",
                response.body()?.data?.message
                    ?: "Неизвестная ошибка",
                this@NambaFoodOrderActivity.activePaymentMethod()
            )
        }
    }

    /**
     * Reached when the request itself fails, so no server message exists and the fixed fallback
     * text is logged.
     */
    private fun errorPayment(e: Throwable) {
        progress.dismiss()
        Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()

        App.logEvent("Pay_Namba_Food", EventData("Result", "Fail"))
        App.logPaymentResult(
            service.name,
            orderDetails.total.toString(),
            "Fail",
            "Неизвестная ошибка",
            this@NambaFoodOrderActivity.activePaymentMethod()
        )
    }

    /**
     * Only RESULT_OK for request code 1 counts as success; a missing bill becomes empty. The
     * progress left showing by pay is dismissed in every case, including a cancelled 3-D Secure
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val bill = data?.getStringExtra("bill") ?: ""
            onSuccessPayment(bill)
            Toast.makeText(this@NambaFoodOrderActivity, R.string.successful_payment, Toast.LENGTH_SHORT)
                .show()

            App.logEvent("Pay_Namba_Food", EventData("Result", "Success"))
        }

        progress.dismiss()
    }

    /**
     * Runs on every return to the screen. Values already in the shared order take priority over
     * the cache, so edits from this session are not replaced by older saved values, and the phone
     * falls back to the registration number.
     */
    override fun onStart() {
        super.onStart()
        name.setText(if (!order.name.isBlank()) order.name else CacheHelper.getSharedValue(this, NAMBA_FOOD_NAME))
        address.setText(if (!order.address.isBlank()) order.address else CacheHelper.getSharedValue(this, NAMBA_FOOD_ADDRESS))
        comment.setText(if (!order.additionalInfo.isBlank()) order.additionalInfo else CacheHelper.getSharedValue(
            this, NAMBA_FOOD_COMMENT
        ))

        if (!order.phone.isBlank()) {
            phone.setText(order.phone)
        } else {
            phone.setText(GlobalContext.numberPhoneRegistration)
        }
    }
}
