/*
 * Shows a read-only receipt for a paid vehicle tax. The service, amounts, account status, address,
 * transport details, INN and bill number all come from the launching intent's extras. onCreate
 * runs three steps in a fixed order: read the extras, bind the views, then copy the values into
 * the views. The net payment is computed from the total and the commission. Leaving the screen,
 * whether by back or by the main-page button, always finishes it and opens NewMainActivity.
 */
package ru.solvanor.beeline_wallet.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.entities.Address
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.TransportData

class CarTaxReceiptActivity : TranslatableActivity() {

    private lateinit var paymentOrgInfo: TextView
    private lateinit var receiptNumberView: TextView

    private lateinit var service: Service
    private lateinit var totalAmount: String
    private lateinit var comissionAmount: String
    private lateinit var accountInfo: String
    private lateinit var serviceNameView: TextView
    private lateinit var innView: TextView
    private lateinit var inn: String
    private lateinit var bill: String
    private lateinit var statusView: TextView
    private lateinit var address: Address
    private lateinit var transportTypeView: TextView
    private lateinit var transportYearView: TextView
    private lateinit var engineVolumeView: TextView
    private lateinit var carNumberView: TextView
    private lateinit var regionView: TextView
    private lateinit var districtView: TextView
    private lateinit var villageView: TextView
    private lateinit var transportData: TransportData
    private lateinit var amountView: TextView
    private lateinit var totalAmountView: TextView
    private lateinit var comissionAmountView: TextView

    /**
     * Computes the net amount as total minus commission, both parsed as BigDecimal. For example,
     * "150.00" and "5.50" give 144.5, which is shown as "144.50". A non-numeric string throws
     * NumberFormatException, and the default-locale format may print a comma as the decimal
     * separator.
     */
    private fun calcAmount(totalAmount: String, comissionAmount: String): String {
        val amount = totalAmount.toBigDecimal() - comissionAmount.toBigDecimal()
        return "%.2f".format(amount)
    }

    private fun initParams() {
        // Assumes the activity was always started with extras. Each cast below throws if its key
        // is missing or holds another type, so every key must be supplied by the caller.
        val extras = this.intent.extras!!
        service = extras["service"] as Service
        totalAmount = extras["payment_amount"] as String
        comissionAmount = extras[KEY_COMISSION_AMOUNT] as String
        accountInfo = extras[KEY_ACCOUNT_INFO] as String
        address = extras[KEY_ADDRESS] as Address
        transportData = extras[KEY_TRANSPORT_DATA] as TransportData
        inn = extras.getString(KEY_INN) as String
        bill = extras.getString(KEY_BILL) as String
    }

    private fun initUI() {
        paymentOrgInfo = findViewById(R.id.payment_org_info)
        receiptNumberView = findViewById(R.id.receipt_number)
        serviceNameView = findViewById(R.id.textNameService)
        innView = findViewById(R.id.textNumber)
        statusView = findViewById(R.id.textStatus)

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
        // The main-page button reuses onBackPressed, so both exits lead to NewMainActivity.
        findViewById<View>(R.id.mainPageBtn).setOnClickListener { this@CarTaxReceiptActivity.onBackPressed() }
    }

    private fun showData() {
        receiptNumberView.text = getString(R.string.receipt_number, bill)
        serviceNameView.text = service.name
        innView.text = inn
        statusView.text = accountInfo

        transportTypeView.text = transportData.type.description
        transportYearView.text = transportData.year.toString()
        engineVolumeView.text = transportData.volume.toString()
        carNumberView.text = transportData.number

        regionView.text = address.region.name
        districtView.text = address.district.name
        villageView.text = address.village.name

        // Only the net amount is derived. The total and commission strings are shown exactly as
        // they arrived, without reformatting.
        amountView.text = calcAmount(totalAmount, comissionAmount)
        totalAmountView.text = totalAmount
        comissionAmountView.text = comissionAmount
    }

    /**
     * Finishes this receipt and starts NewMainActivity, instead of returning to whatever screen
     * launched the receipt.
     */
    override fun onBackPressed() {
        finish()
        startActivity(Intent(this, NewMainActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.car_tax_receipt_activity)
        // Lets the user close the receipt with a swipe gesture.
        Slidr.attach(this)

        // The order matters: showData reads both the lateinit values set by initParams and the
        // views bound by initUI, and either one missing throws
        // UninitializedPropertyAccessException.
        initParams()
        initUI()
        showData()
    }
}
