/*
 * Shows one gas service account and lets the user pay its debt, send meter readings or open the
 * payment history. onCreate reads the account from the launching intent, builds the view model
 * through GasAccountInfoActivityVMFactory, and only then calls initUI, because initUI reads the
 * lateinit viewModel. After that, LiveData observers drive the screen: the account fields, the
 * debt text colour, toasts for send results, the progress dialog and whether the readings button
 * is enabled. The buttons call payDebt and sendReadings, and those read the view model's current
 * account.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.r0adkll.slidr.Slidr
import kg.balance.commons.logger.EventData
import kotlinx.android.synthetic.main.gas_account_info_activity.*
import java.util.Date
import kotlin.math.roundToInt
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.dialogs.InputDialog
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.enums.DayNightColor
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.listeners.InputDialogListener
import ru.solvanor.beeline_wallet.utils.DateUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil
import ru.solvanor.beeline_wallet.utils.TextUtil

class GasAccountInfoActivity : ToolbarActivity(DayNightColor.ALWAYS_WHITE) {

    /**
     * Runs on every account emission. It asserts a non-null value and refills every text field.
     */
    private val accountObserver: Observer<ServiceAccount> = object: Observer<ServiceAccount> {
        override fun onChanged(t: ServiceAccount?) {
            val account = t!!
            accountName.text = account.name
            accountNumber.text = account.account
            if (account.details.balance != null)
                // The debt line is only updated when a balance is present, and it uses two
                // decimals, so 123.4 shows as "123.40".
                debtAmount.text = getString(R.string.soms_short, String.format("%.2f", account.details.balance))

            // The date shown is the moment the emission arrives, not a date taken from the
            // account.
            debtDate.text = DateUtil.formatDate(Date())
            accountAddress.text = account.details.address
            accountFullname.text = account.details.fullName
        }
    }
    private fun goToHistory() {
        startActivity(Intent(this, GazpromHistoryActivity::class.java))
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)

        viewModel.account.observe(this, accountObserver)

        goToHistoryBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                goToHistory()
            }
        })

        payButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                payDebt()
            }
        })

        sendReadingsButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                sendReadings()
            }
        })

        viewModel.accountUpdated.observe(this, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    // Once the view model reports a refreshed account, the debt text switches to
                    // the primary text colour.
                    debtAmount.setTextColor(resources.getColor(R.color.primaryTextColor))
                }
            }
        })

        viewModel.sendError.observe(this, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!)
                    Toast.makeText(this@GasAccountInfoActivity, R.string.cannot_send_readings, Toast.LENGTH_SHORT).show()
            }
        })

        viewModel.sendSuccess.observe(this, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    // The logged account number comes from the intent extra, not from the latest
                    // refreshed value.
                    App.logEvent("Gazprom_Send_Readings", EventData("Account", account.account))
                    Toast.makeText(this@GasAccountInfoActivity, R.string.readings_sent, Toast.LENGTH_SHORT).show()
                }
            }
        })

        viewModel.progress.observe(this, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!)
                    progress.show()
                else
                    progress.dismiss()
            }
        })

        viewModel.sendingReadingsActive.observe(this, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // The button follows the view model's flag in both directions, including being
                // disabled.
                sendReadingsButton.isEnabled = t!!
            }
        })
    }

    /**
     * Builds the payment amount from the current balance and hands it to the payment flow for the
     * account's service code.
     */
    private fun payDebt() {
        val account = viewModel.account.value!!
        val debt = account.details.balance
        var debtInt = 0

        if (debt != null) {
            // Rounds up to a whole amount and clamps at zero. A balance of 120.3 gives 121, and
            // -5.5 gives ceil -5, which becomes 0. A null balance keeps 0.
            debtInt = if (Math.ceil(debt.toDouble()).roundToInt() > 0) Math.ceil(debt.toDouble()).roundToInt() else 0
        }

        val paymentMethod = CacheHelper.getActivePaymentMethod(this)
        val service = ServicesUtil.getServiceByCode(account.serviceCode, paymentMethod)

        if (service != null) {
            val from = TextUtil.capitalize(intent.getStringExtra("from"))
            // When specialProcessing returns true, PaymentLauncher is skipped. When no service
            // matches the code, nothing launches at all, but the event below is still logged.
            if (!ServicesUtil.specialProcessing(this, paymentMethod, service, from)) {
                PaymentLauncher("Gazprom").launch(this, service, account.account, debtInt.toFloat())
            }
        }

        App.logEvent("Gazprom_Go_To_Payment")
    }

    private fun sendReadings() {
        val dialogTitle = getString(R.string.send_readings)
        val message = getString(R.string.enter_readings_from_meters)
        val hint = getString(R.string.current_readings)
        val listener = object: InputDialogListener {
            override fun onTextInputted(text: String) {
                // Input must parse as an Int, so "12.5" or " 12" is rejected with a toast. Only a
                // valid number is passed to the view model.
                if (text.isBlank() || !text.isInt())
                    Toast.makeText(this@GasAccountInfoActivity, R.string.enter_whole_number, Toast.LENGTH_SHORT).show()
                else
                    viewModel.sendReadings(text.toInt())
            }
        }

        InputDialog(this, dialogTitle, message, hint, 2, listener).show()
    }

    private lateinit var viewModel: GasAccountInfoActivityViewModel
    private lateinit var account: ServiceAccount
    private lateinit var progress: CustomProgressFragmentDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.gas_account_info_activity)

        // The intent must carry a ServiceAccount under "account", otherwise this line throws.
        account = intent.extras!!.get("account") as ServiceAccount
        viewModel = ViewModelProviders
            .of(this, GasAccountInfoActivityVMFactory(application, account))
            .get(GasAccountInfoActivityViewModel::class.java) as GasAccountInfoActivityViewModel

        initUI()
    }
}

/**
 * Returns true only when toInt succeeds. For example, "007" passes, while "2147483648" fails
 * because it overflows Int.
 */
private fun String.isInt(): Boolean {
    try {
        this.toInt()
        return true
    } catch (ignore: Exception) {
        return false
    }
}
