/*
 * Collects a car tax payment. It loads a region, district and village tree from a raw JSON
 * resource and shows it in three linked spinners. It then validates the sum, PIN, car number and
 * optional email, asks the wallet API to check the account, and opens the confirmation screen. All
 * three spinners index into the shared regions list, and transportData is updated with the car
 * number before it is passed on. When the check reports that an SMS was sent, an SMS code is
 * collected through a dialog before the next screen starts.
 */
package ru.solvanor.beeline_wallet.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.r0adkll.slidr.Slidr
import io.reactivex.rxkotlin.subscribeBy
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import kg.balance.madinadesign.MadinaTextField
import kg.balance.madinadesign.OnItemSelectedListener
import kotlinx.android.synthetic.main.car_tax_pay_activity.*
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.InputSmsDialog
import ru.solvanor.beeline_wallet.entities.Address
import ru.solvanor.beeline_wallet.entities.PaymentData
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.TransportData
import ru.solvanor.beeline_wallet.entities.regions.Region
import ru.solvanor.beeline_wallet.entities.regions.RegionsCollection
import ru.solvanor.beeline_wallet.extensions.activePaymentMethod
import ru.solvanor.beeline_wallet.listeners.InputDialogListener
import ru.solvanor.beeline_wallet.utils.TextUtil

/**
 * Screen for paying the car tax. Its fields are filled in onCreate, in an order that the later
 * steps depend on.
 */
class CarTaxPayActivity : ToolbarActivity() {

    private lateinit var service: Service
    private lateinit var amount: String
    private lateinit var transportData: TransportData
    private lateinit var progress: CustomProgressFragmentDialog
    private lateinit var availableSum: TextView
    private lateinit var emailCheckbox: CheckBox


    /**
     * Starts empty and is replaced by prepareRegions. Spinner positions are used as direct indexes
     * into this list and its nested districts and villages.
     */
    private var regions: List<Region> = ArrayList()

    /**
     * Enables the email field only while the checkbox is ticked. validForm checks the email only
     * in that same state.
     */
    private fun OnEmailCheckBoxChecked(v: View) {
        carTaxEmail.isEnabled = emailCheckbox.isChecked
    }

    private fun initParams() {
        // The intent must carry "service", "payment_amount" as a String, and the transport data.
        // If any of them is missing or has another type, the !! or the cast throws.
        service = intent.extras!!.get("service") as Service
        amount = intent.extras!!.get("payment_amount") as String
        transportData = intent.extras!!.get(KEY_TRANSPORT_DATA) as TransportData
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this, false)
        emailCheckbox = findViewById(R.id.car_tax_pay_email_checkbox)
        availableSum = findViewById(R.id.car_tax_pay_available_sum)
        emailCheckbox.setOnClickListener({ OnEmailCheckBoxChecked(it) })

        // Assumes at least one region, and a first district in the first region, so the spinners
        // start on region 0, district 0.
        carTaxRegionInput.setSpinnerItems(regions.map { it.name })
        carTaxDistrictInput.setSpinnerItems(regions[0].districts.map { it.name })
        carTaxVillageInput.setSpinnerItems(regions[0].districts[0].villages.map { it.name })

        carTaxRegionInput.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(sender: MadinaTextField, position: Int, item: String) {
                carTaxDistrictInput.setSpinnerItems(regions[position].districts.map { it.name })
                // The position is read after the district list has been replaced, so it may point
                // past the end of the new, shorter list.
                val districtIndex = carTaxDistrictInput.selectedItemPosition
                // Keep the district index within the new region's district list
                var correctDistrictIndex = districtIndex
                // Example: the district index is 4 and the new region has 3 districts. Since 3 <
                // 5, the index is clamped to 2, the last district.
                if (regions[position].districts.size < districtIndex + 1) {
                    correctDistrictIndex = regions[position].districts.size - 1
                }
                carTaxVillageInput.setSpinnerItems(regions[position].districts[correctDistrictIndex].villages.map { it.name })
            }
        })

        carTaxDistrictInput.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(sender: MadinaTextField, districtPosition: Int, item: String) {
                // The village list depends on both levels, so the current region position is read
                // here to find the parent of the chosen district.
                val regionIndex = carTaxRegionInput.selectedItemPosition
                carTaxVillageInput.setSpinnerItems(regions[regionIndex].districts[districtPosition].villages.map { it.name })
            }
        })

        moneyback_statement_text.setOnClickListener { onMoneyBackStatementClick(it) }
        car_tax_pay_btn.setOnClickListener { onNextClick(it) }
    }

    private fun isCorrectPaymentAmount(amount: String): Boolean {
        return amount.isNotEmpty() && (amount.toDoubleOrNull() ?: 0.0) >= 1
    }

    private fun onMoneyBackStatementClick(v: View) {
        if (isCorrectPaymentAmount(carTaxPaySum.text)) {
            val intent = Intent(this, MoneybackStatementActivity::class.java)
            // The sum is passed on as a Double, not as the raw text.
            intent.putExtra("extra_amount", carTaxPaySum.text.toDouble())
            startActivity(intent)
        } else {
            Toast.makeText(this, getString(R.string.minimal_payment_amount_alert, 1), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onNextClick(v: View) {
        if (validForm()) {
            val sum = carTaxPaySum.text
            val inn = carTaxPin.text
            val app = App.getWalletAPI(this)
            val paymentMethod = activePaymentMethod()
            // The check request carries the service id, the PIN, the entered sum and the id of the
            // active payment method.
            val observable = app.accountInfo(service.id, inn, sum, paymentMethod.id)

            progress.show(getString(R.string.payment_checking))
            // The subscription is kept in disposables. Both callbacks dismiss the progress dialog
            // that is shown just before.
            disposables.add(
                    observable.compose(ObserveOnMainThread())
                            .subscribeBy(
                                    onNext = { response ->
                                        paymentCheckSuccess(response)
                                    },
                                    onError = { t ->
                                        paymentCheckError(t)
                                    }
                            )
            )
        }
    }

    /**
     * Every failure of the request, whatever its cause, is reported with the same internet problem
     * message.
     */
    private fun paymentCheckError(e: Throwable) {
        progress.dismiss()
        Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
    }

    private fun paymentCheckSuccess(response: Response<ResponseModel<PaymentData>>) {
        progress.dismiss()
        if (response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                val resp = response.body()!!.data
                // The message field of the body is forwarded as the account info shown on the
                // confirmation screen.
                val fio = response.body()!!.message

                // These defaults mean no commission and a total equal to the entered sum. They are
                // only replaced when the commission is above zero.
                var commissionAmount = "0"
                var totalAmount = carTaxPaySum.text
                val confirmationType = resp.confirmationType ?: ""
                var smsSent: Boolean = false

                if (resp != null && resp.commissionAmount > 0) {
                    // Example: a commission of 12.5 and a total of 1012.5 become "12.50" and
                    // "1012.50". Locale.US keeps a dot as the decimal separator.
                    commissionAmount = String.format(Locale.US, "%.2f", resp.commissionAmount)
                    totalAmount = String.format(Locale.US, "%.2f", resp.totalAmount)
                    // smsSent is only read inside this branch, so a response with zero commission
                    // always skips the SMS dialog.
                    smsSent = resp.smsSent
                }

                if (smsSent) {
                    // The confirmation screen opens only after a code is entered, and that text is
                    // forwarded as the SMS code.
                    val dialog = InputSmsDialog(this, object: InputDialogListener {
                        override fun onTextInputted(text: String) {
                            showConfirmationPage(fio, totalAmount, commissionAmount, text, confirmationType)
                        }
                    })
                    dialog.show()
                } else {
                    showConfirmationPage(fio, totalAmount, commissionAmount, "", confirmationType)
                }
            } else if (response.body()!!.status == ServerStatus.FAIL) {
                val resp = response.body()!!.data
                Toast.makeText(this, resp.message, Toast.LENGTH_LONG).show()
            } else if (response.body()!!.status == ServerStatus.ERROR) {
                Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, R.string.service_problem, Toast.LENGTH_LONG).show()
        }
    }

    private fun prepareRegions() {
        // Parses the bundled tax_regions resource with Gson. linkItems is called on the result
        // before the list is stored.
        val inn = resources.openRawResource(R.raw.tax_regions)
        val reader = BufferedReader(InputStreamReader(inn))
        val gson = Gson()
        val regionsCollection = reader.use { gson.fromJson(it, RegionsCollection::class.java) }
        regionsCollection.linkItems()
        this.regions = regionsCollection.regions
    }

    private fun showConfirmationPage(
            fio: String,
            totalAmount: String,
            commissionAmount: String,
            smsCode: String,
            confirmationType: String
    ) {
        // The three positions index the tree level by level. They stay consistent because the
        // selection listeners reload each child list when its parent changes.
        val region = carTaxRegionInput.selectedItemPosition
        val district = carTaxDistrictInput.selectedItemPosition
        val village = carTaxVillageInput.selectedItemPosition
        val address = Address(regions[region], regions[region].districts[district], regions[region].districts[district].villages[village])
        // The car number is written into the shared transportData object before it is sent to the
        // next screen.
        transportData.number = carTaxCarNumber.text
        val intent = Intent(this@CarTaxPayActivity, CarTaxPayConfirmActivity::class.java)
        intent.putExtra("payment_amount", totalAmount)
        intent.putExtra(KEY_ACCOUNT_INFO, fio)
        intent.putExtra(KEY_COMISSION_AMOUNT, commissionAmount)
        intent.putExtra(KEY_SMS_CODE, smsCode)
        intent.putExtra("service", service)
        intent.putExtra(KEY_EMAIL, carTaxEmail.text)
        intent.putExtra(KEY_TRANSPORT_DATA, transportData)
        intent.putExtra(KEY_ADDRESS, address)
        intent.putExtra(KEY_INN, carTaxPin.text)
        intent.putExtra(KEY_CONFIRMATION_TYPE, confirmationType)
        startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    private fun showData() {
        val paymentMethod = activePaymentMethod()
        // A balance is shown only for payment types that have one; the others show a dash.
        if (paymentMethod.type.hasBalance) {
            availableSum.text = getString(R.string.soms, paymentMethod.balance.toString())
        } else {
            availableSum.text = "-"
        }

        // Prefills the sum field with the amount received in the intent.
        carTaxPaySum.setText(amount)
    }

    private fun validForm(): Boolean {
        // Every check runs rather than stopping at the first failure, so all invalid fields get
        // their error at once.
        var valid = true

        if (!isCorrectPaymentAmount(carTaxPaySum.text)) {
            carTaxPaySum.setError(getString(R.string.please_fill_this_field))
            valid = false
        }

        if (emailCheckbox.isChecked && !TextUtil.isEmailValid(carTaxEmail.text)) {
            carTaxEmail.setError(getString(R.string.email_is_wrong))
            valid = false
        }

        if (carTaxCarNumber.text.isEmpty()) {
            carTaxCarNumber.setError(getString(R.string.please_fill_this_field))
            valid = false
        } else if (!TextUtil.isOnlyLatinAndNumbers(carTaxCarNumber.text)) {
            carTaxCarNumber.setError(getString(R.string.enter_latin_text))
            valid = false
        }

        if (carTaxPin.text.isEmpty()) {
            carTaxPin.setError(getString(R.string.please_fill_this_field))
            valid = false
        }

        // The PIN length is counted after trimming and must be exactly 14 characters. An empty PIN
        // fails both this check and the one above it.
        if (carTaxPin.text.trim().length != 14) {
            carTaxPin.setError(getString(R.string.inn_must_have_14_digits))
            valid = false
        }

        return valid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.car_tax_pay_activity)

        Slidr.attach(this)

        setTitle(R.string.pay_tax)

        // The regions must be loaded before initUI, which reads regions[0]. initParams must run
        // before showData, which uses amount.
        prepareRegions()
        initParams()
        initUI()
        showData()
    }
}
