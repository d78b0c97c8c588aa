/*
 * Shows a service's name and icon, both taken from the launching intent's extras, and offers a
 * button that opens the QR scanner and closes this screen. onCreate has to inflate the layout
 * before initUI looks up its views.
 */
package ru.solvanor.beeline_wallet.activities.payments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.r0adkll.slidr.Slidr

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.qr.MainPageScannerActivity

class SpecialServiceActivity : ToolbarActivity() {

    private fun initUI(){
        val name = findViewById<TextView>(R.id.activity_special_service_name)
        val image = findViewById<ImageView>(R.id.activity_special_service_icon)
        val button = findViewById<TextView>(R.id.activity_special_qr_scaner_btn)
        // Both extras are required here: the non-null assertion throws if the intent carries no
        // extras bundle at all.
        name.text = intent.extras!!.getString(KEY_SERVICE_NAME)
        Glide.with(this).load(intent.extras!!.getString(KEY_SERVICE_IMAGE)).into(image)

        button.setOnClickListener { openQrScanner(it) }
    }

    private fun openQrScanner(view: View) {
        startActivity(Intent(this, MainPageScannerActivity::class.java))
        App.logEvent("QR_Scanner")
        // Finishing takes this screen off the back stack, so pressing Back in the scanner does not
        // come back here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_service)
        Slidr.attach(this)
        initUI()
        setTitle(R.string.service)
    }
}
