/*
 * Hosts FragmentPay3DS for a 3-D Secure payment, using the Service and PayModel passed in the
 * launching intent's extras. The activity registers itself as the fragment's PayListener. Of the
 * callbacks, only openFinishPage acts: it returns the bill to the caller as the activity result.
 * In onCreate, the layout must be set and the parameters read before initUI, because initUI uses
 * both the container view and these fields.
 */
package ru.solvanor.beeline_wallet.features.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.Address
import ru.solvanor.beeline_wallet.entities.PayModel
import ru.solvanor.beeline_wallet.entities.PaymentData
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.listeners.PayListener

class Payment3DSActivity : ToolbarActivity(), PayListener {

    private lateinit var service: Service
    private lateinit var payModel: PayModel

    private fun initParams() {
        // Throws if the intent has no extras, and the casts fail if either key is missing or holds
        // another type.
        service = intent.extras!!["service"] as Service
        payModel = intent.extras!!["payModel"] as PayModel
    }

    override fun openConfirmationPage(service: Service, account: String, amount: String, serviceId: Int, message: String, title: String, yarosComment: String?, comment: String?, phones: List<String>, icon: String, smsSent: Boolean, paymentData: PaymentData, address: Address?, paymentMethod: PaymentMethod, details: Map<String, String>) {
    }

    override fun open3DSecureConfirmationPage(service: Service, payModel: PayModel) {
    }

    /**
     * Only records RESULT_OK with the bill. The activity does not finish here, so the caller gets
     * the result once it closes.
     */
    override fun openFinishPage(number: String, nameService: String, points: String, bill: String, serviceId: Int, serviceIcon: String) {
        val resultIntent = Intent().apply {
            putExtra("bill", bill)
        }
        setResult(Activity.RESULT_OK, resultIntent)
    }

    override fun goToMainPage() {
    }

    private fun initUI() {
        val fragment = FragmentPay3DS.newInstance(service, payModel)
        // Sends the fragment's payment callbacks to this activity.
        fragment.listener = this
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Runs on every onCreate, so a recreated activity replaces any restored fragment with a
        // fresh one.
        fragmentTransaction.replace(R.id.container, fragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_3ds)
        initParams()
        initUI()
        setTitle(R.string._3dsecure)
    }

}
