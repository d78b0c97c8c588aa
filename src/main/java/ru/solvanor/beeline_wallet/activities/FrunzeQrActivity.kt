/*
 * Pays at the Frunze market by QR: asks the server (FrunzeQrApi.getToken) for a one-time payment
 * token bound to the active payment method and shows it as a QR code for the market's cashier to
 * scan; the cashier's scan charges that payment method. The token comes in the response map under
 * "token". The refresh button asks for a new token. Started by ServicesUtil.specialProcessing
 * with the service's name ("service") and icon ("service_image").
 */
package ru.solvanor.beeline_wallet.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.r0adkll.slidr.Slidr
import kg.balance.commons.logger.EventData
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.utils.QRUtil

class FrunzeQrActivity : ToolbarActivity() {

    private lateinit var qrImage: ImageView
    private lateinit var hint: TextView
    private lateinit var progress: View
    private lateinit var refreshButton: View

    private fun initUI() {
        setTitle(intent.getStringExtra("service") ?: getString(R.string.frunze))
        Glide.with(this).load(intent.getStringExtra("service_image")).into(findViewById(R.id.frunzeImage))
        qrImage = findViewById(R.id.frunzeQrImage)
        hint = findViewById(R.id.frunzeQrHint)
        progress = findViewById(R.id.frunzeQrProgress)
        refreshButton = findViewById(R.id.frunzeQrRefresh)
        refreshButton.setOnClickListener { loadToken() }
    }

    private fun loadToken() {
        val paymentMethod = CacheHelper.getActivePaymentMethod(this)
        progress.visibility = View.VISIBLE
        qrImage.visibility = View.INVISIBLE
        refreshButton.isEnabled = false
        apiCall(
            App.getFrunzeQrApi().getToken(API_KEY, paymentMethod.id.toString())
                .compose(ObserveOnMainThread())
                .subscribe({ onToken(it) }, { onError(it) })
        )
    }

    private fun onToken(response: Response<ResponseModel<Map<String, String>>>) {
        progress.visibility = View.GONE
        refreshButton.isEnabled = true
        val body = response.body()
        val token = body?.data?.get("token")
        if (response.isSuccessful && body?.status == ServerStatus.SUCCESS && !token.isNullOrEmpty()) {
            qrImage.setImageBitmap(QRUtil.makeQrFromText(token, QR_SIZE))
            qrImage.visibility = View.VISIBLE
            hint.setText(R.string.frunze_qr_hint)
            App.logEvent("Frunze_Qr_Token", EventData("Result", "Success"))
        } else {
            hint.text = body?.message ?: getString(R.string.service_problem)
            App.logEvent("Frunze_Qr_Token", EventData("Result", "Fail"))
        }
    }

    private fun onError(e: Throwable) {
        e.printStackTrace()
        progress.visibility = View.GONE
        refreshButton.isEnabled = true
        hint.setText(R.string.intertnet_problem)
        Toast.makeText(this, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.activity_frunze_qr)
        initUI()
        loadToken()
    }

    companion object {
        private const val API_KEY = "YOUR_FRUNZE_API_KEY"
        private const val QR_SIZE = 450
    }
}
