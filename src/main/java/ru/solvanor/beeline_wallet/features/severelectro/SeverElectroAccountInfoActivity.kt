/*
 * Shows one service account's name, number, balance, balance date and full name, and starts
 * payment of its debt. onCreate reads the ServiceAccount from the intent extras and builds the
 * view model through the factory, so the model starts from that account. initUI then binds the
 * observers, so the view model must exist before initUI runs. The account observer redraws the
 * fields whenever a new account is posted, and the debt text turns black once accountUpdated
 * becomes true. A progress dialog follows the view model's progress flag.
 */
package ru.solvanor.beeline_wallet.features.severelectro

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.r0adkll.slidr.Slidr
import java.util.Date
import kotlin.math.ceil
import kotlin.math.roundToInt
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceAccount
import ru.solvanor.beeline_wallet.enums.DayNightColor
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.utils.DateUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil
import ru.solvanor.beeline_wallet.utils.TextUtil

class SeverElectroAccountInfoActivity : ToolbarActivity(DayNightColor.ALWAYS_WHITE) {

    private lateinit var progress: CustomProgressFragmentDialog
    private lateinit var account: ServiceAccount

    private lateinit var viewModel: SeverElectroAccountInfoActivityViewModel

    private val accountObserver = Observer<ServiceAccount> {acc ->
        findViewById<TextView>(R.id.accountName).text = acc.name
        findViewById<TextView>(R.id.accountNumber).text = acc.account
        // The debt text is replaced only when balance is non-null, so otherwise the layout's own
        // text stays. The amount is formatted with two decimals.
        acc.details.balance?.let {
            findViewById<TextView>(R.id.debtAmount).text =
                getString(R.string.soms_short, "%.2f".format(it))
        }
        // Uses the first ten characters of balanceDate. When there is no date, today's date is
        // shown instead.
        findViewById<TextView>(R.id.debtDate).text =
            acc.details.balanceDate?.substring(0, 10) ?: DateUtil.formatDate(Date())
        findViewById<TextView>(R.id.accountFullname).text = acc.details.fullName;
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)
        viewModel.account.observe(this, accountObserver)
        findViewById<Button>(R.id.goToHistoryBtn).setOnClickListener {goToHistory()}
        findViewById<Button>(R.id.payButton).setOnClickListener {payDebt()}
        viewModel.accountUpdated.observe(this, Observer {updated ->
            if (updated) {
                findViewById<TextView>(R.id.debtAmount).setTextColor(Color.BLACK)
            }
        })
        viewModel.progress.observe(this, Observer {
            if (it) progress.show()
            else progress.dismiss()
        })
    }

    private fun payDebt() {
        // The amount is the balance rounded up to whole units and kept only if positive. For
        // example, 12.30 becomes 13, while -5.0 or a null balance leave 0.
        val acc = viewModel.account.value!!
        var amount = 0
        if (acc.details.balance != null) {
            if (ceil(acc.details.balance!!).roundToInt() > 0)
                amount = ceil(acc.details.balance!!).roundToInt()
        }
        val cachedPaymentMethod = CacheHelper.getActivePaymentMethod(this)
        val paymentGroup = ServicesUtil.getServiceByCode(acc.serviceCode, cachedPaymentMethod)
        paymentGroup?.let {
            val from = TextUtil.capitalize(intent.getStringExtra("from"))
            // A true result from specialProcessing means it handled the payment, so
            // PaymentLauncher is skipped. With no matching service nothing is launched, but the
            // event is still logged.
            if (!ServicesUtil.specialProcessing(this, cachedPaymentMethod, paymentGroup, from)) {
                PaymentLauncher("Severelectro").launch(this, paymentGroup, acc.account, amount.toFloat())
            }
        }
        App.logEvent("Severelectro_Go_To_Payment")
    }

    private fun goToHistory() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.sever_electro_account_info_activity)
        // Throws if the intent has no extras. The account extra is cast directly to
        // ServiceAccount.
        this.account = intent.extras!!.get("account") as ServiceAccount
        viewModel = ViewModelProviders.of(this,
            SeverElectroAccountInfoActivityVMFactory(application, account)
        )[SeverElectroAccountInfoActivityViewModel::class.java]
        initUI()
    }
}
