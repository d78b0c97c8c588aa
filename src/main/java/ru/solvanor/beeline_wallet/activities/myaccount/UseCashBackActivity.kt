/*
 * Lets the user spend part of a cashback balance that arrives as the "sumOfCashBack" double extra.
 * onCreate reads that extra, then calls initUI and then initVM; initVM must come second because it
 * uses the vm that initUI assigns. A tap on the button validates the entered whole-number sum
 * against the balance and opens a confirmation dialog, whose callback calls vm.sendCashBack. The
 * view model's successAnswer sets isSuccess, which onBackPressed turns into RESULT_OK. Its message
 * opens a dialog whose confirmation loads a campaign and opens SingleCampaignViewActivity.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import io.reactivex.rxkotlin.subscribeBy

import kg.balance.madinadesign.MadinaTextField

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.SingleCampaignViewActivity
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.views.toastLong

class UseCashBackActivity : ToolbarActivity(), View.OnKeyListener {

    /**
     * Balance read in onCreate before initUI runs; it is both the upper limit for the entered sum
     * and the field's initial text, e.g. 150.75 is shown as "150" because toInt truncates.
     */
    var sumOfCashBack = 0.0

    private lateinit var vm: UseCashBackViewModel;
    /**
     * Written only by the successAnswer observer; onBackPressed reads it to decide whether to
     * return RESULT_OK.
     */
    private var isSuccess = false

    lateinit var enterSum: MadinaTextField

    lateinit var toUseCashback: Button

    lateinit var text2: TextView
    lateinit var text3: TextView

    private fun initUI() {
        vm = ViewModelProvider(this).get(UseCashBackViewModel::class.java)
        toUseCashback = findViewById(R.id.toUseCashback)
        enterSum = findViewById(R.id.enterSum)

        text2 = findViewById(R.id.text2)
        text3 = findViewById(R.id.text3)

        enterSum.addTextChangedListener(object : TextWatcher {
            // Calling setText here fires this watcher again, but the new text has no '.', so it
            // stops after one extra pass; e.g. "120.5" becomes "120" and shows a toast.
            override fun afterTextChanged(s: Editable) {
                // Only whole amounts are accepted: drop everything from the decimal point on
                if (s.toString().length > 0 && s.toString().contains('.')) {
                    this@UseCashBackActivity.toastLong(R.string.is_zero)
                    enterSum.setText(s.toString().substringBefore("."))
                    enterSum.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        // Hardware key events on the field go to onKey before the field handles them.
        enterSum.setOnKeyListener(this)

        val sysSerImm =  (application.getSystemService("input_method")) as InputMethodManager
        text2.movementMethod = LinkMovementMethod.getInstance()
        text3.movementMethod = LinkMovementMethod.getInstance();

        enterSum.setText(sumOfCashBack.toInt().toString())

        // The checks run in order (empty, not above zero, above the balance), and the dialog opens
        // only if all three pass; e.g. with a balance of 100, "150" gives cashback_not_enough and
        // "0" gives is_zero.
        toUseCashback.setOnClickListener {
            if (enterSum.text.isEmpty()) {
                this@UseCashBackActivity.toastLong(R.string.you_didnt_input)
            } else if (enterSum.text.toDouble() <= 0) {
                this@UseCashBackActivity.toastLong(R.string.is_zero)
            } else if (enterSum.text.toDouble() > sumOfCashBack) {
                this@UseCashBackActivity.toastLong(R.string.cashback_not_enough)
            } else {
                // The dialog gets the parsed sum and hands the confirmed value to vm.sendCashBack
                // through the lambda.
                ConfirmDialogCashBack(this@UseCashBackActivity, enterSum.text.toDouble()) { sum ->  vm.sendCashBack(sum)}.show()
            }
        }
    }

    private fun initVM() {
        // A true value shows a toast, logs the transfer and clears the field; any other value,
        // including false, clears isSuccess again.
        vm.successAnswer.observe(this, Observer {
            if (it == true) {
                this@UseCashBackActivity.toastLong(R.string.сashback_sent_successfully)
                App.logEvent("Cashback_Transfer", "CASHBACK_TRANSFER")
                enterSum.setText("")
                isSuccess = true
            } else {
                isSuccess = false
            }
        })
        vm.message.observe(this, Observer {
            // Only the first element of the pair is shown. Confirming fetches a fixed campaign by
            // id, and the subscription goes into disposables so it is tied to the activity's
            // shared container.
            ConfirmDialog(this@UseCashBackActivity, "Balance", it.first, null, object : OnConfirmListener {
                override fun onConfirm() {
                    disposables.add(
                            App.getWalletAPI(applicationContext).getCampaignById(42)
                                    .compose(ObserveOnMainThread())
                                    .subscribeBy(
                                            onError = ::onLoadError,
                                            onNext = ::onLoadSuccess
                                    )
                    )
                }
            }).show()
        })
    }

    /**
     * Shared failure path for network errors and unusable responses; it always closes the
     * activity.
     */
    fun onLoadError(e: Throwable) {
        Toast.makeText(this, R.string.news_not_found, Toast.LENGTH_LONG).show()
        finish()
    }

    fun onLoadSuccess(response: Response<ResponseModel<Campaign>>) {
        // Opens the campaign only when both the HTTP status and the body's status are successful.
        // Note that the Campaign object itself goes into the "campaign_id" extra.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            val campaign = response.body()!!.data
            val intent = Intent(this, SingleCampaignViewActivity::class.java)
                    .putExtra("campaign_id", campaign)
            startActivity(intent)
        } else {
            onLoadError(Exception())
        }
    }

    override fun onBackPressed() {
        // After a successful transfer, back returns RESULT_OK with an empty Intent; otherwise the
        // default back handling runs.
        if (isSuccess) {
            this.setResult(Activity.RESULT_OK, Intent());
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_cash_back)

        // Defaults to 0.0 when the extra is missing, and then any positive input fails the balance
        // check.
        sumOfCashBack = intent.getDoubleExtra("sumOfCashBack",0.0)

        initUI()
        initVM()

    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // event!! throws if a null event arrives. On key-down of KEYCODE_PERIOD a toast is shown and
        // true consumes the key, so the field never receives it; every other key returns false and
        // passes through.
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_PERIOD -> {
                    toastLong(R.string.is_zero)
                    return true
                }
            }
        }
        return false
    }
}
