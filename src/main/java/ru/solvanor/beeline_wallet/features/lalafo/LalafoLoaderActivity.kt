/*
 * Takes a requisite for a service, asks LalafoAmountRequester for the amount due, and starts a
 * payment through PaymentLauncher when the sum is positive. initParams must run before initUI,
 * since the title, image and request all read service.
 */
package ru.solvanor.beeline_wallet.features.lalafo

import android.os.Bundle
import android.widget.Toast
import com.bumptech.glide.Glide
import com.r0adkll.slidr.Slidr
import kotlinx.android.synthetic.main.activity_lalafo_loader.*
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.amoutrequesters.LalafoAmountRequester
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher

class LalafoLoaderActivity : ToolbarActivity() {

    private lateinit var service: Service
    private lateinit var progress: CustomProgressFragmentDialog
    private var requisite = ""
    private val amountRequester = LalafoAmountRequester()

    private fun initParams() {
        // The intent must carry extras holding a Service under "service", or this line throws; the
        // requisite defaults to empty.
        service = intent.extras!!["service"] as Service
        requisite = intent.extras!!.getString("requisite", "")
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this, false)
        title = service.name
        Glide.with(this).load(service.image).into(lalafoImage)
        lalafoCheckBtn.setOnClickListener {
            // The progress dialog is shown right after the request starts, and onSumGet dismisses
            // it when the callback delivers the sum.
            amountRequester.requestAmount(this, service.id, lalafoRequisite.text) {
                onSumGet(it)
            }
            progress.show()
        }
        lalafoRequisite.setText(requisite)
    }

    /**
     * Any sum that is zero or below shows a toast; a sum such as 150.0 launches payment with
     * 150.0f and the text currently in the field.
     */
    fun onSumGet(sum: Double) {
        progress.dismiss()
        if (sum > 0)
            PaymentLauncher("Catalog").launch(this, service, lalafoRequisite.text, sum.toFloat(), "", true, null)
        else
            Toast.makeText(this, R.string.cannot_load_sum, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.activity_lalafo_loader)
        initParams()
        initUI()
    }

    override fun onStart() {
        super.onStart()
        // Focus goes back to the requisite field every time the screen starts.
        lalafoRequisite.requestFocus()
    }
}
