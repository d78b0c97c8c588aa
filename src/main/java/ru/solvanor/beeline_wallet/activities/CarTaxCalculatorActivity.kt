/*
 * Collects a vehicle's issue year, engine volume and transport type, checks them, and shows the
 * tax from TransportTaxCalculator. The pay button recomputes that tax and opens CarTaxPayActivity
 * with the service, the displayed amount and a TransportData. The layout must be set before initUI
 * runs, because initUI looks up views and assigns taxSum.
 */
package ru.solvanor.beeline_wallet.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.r0adkll.slidr.Slidr
import kg.balance.madinadesign.MadinaTextField
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.TransportData
import ru.solvanor.beeline_wallet.plugins.taxes.TransportCode
import ru.solvanor.beeline_wallet.plugins.taxes.TransportTaxCalculator

class CarTaxCalculatorActivity : ToolbarActivity() {
    private lateinit var taxSum: TextView
    private val calculator =
        TransportTaxCalculator()

    private fun calcTaxClick(v: View) {
        if (validForm()) {
            val year = findViewById<MadinaTextField>(R.id.transportIssuedYear).text.toInt()
            val volume = findViewById<MadinaTextField>(R.id.transportEngineVolume).text.toInt()
            // The spinner items come from TransportCode.values() in the same order, so the
            // selected position indexes the enum directly. Reordering either list breaks this
            // mapping.
            val type = TransportCode.values()[findViewById<MadinaTextField>(R.id.transportTypeInput).selectedItemPosition]
            // The result is truncated, not rounded, before display. For example, 1234.9 is shown
            // as "1234".
            taxSum.text = calculator.calc(year, volume, type).toInt().toString()
        }
    }

    private fun initUI() {
        findViewById<MadinaTextField>(R.id.transportTypeInput).setSpinnerItems(TransportCode.values().map { it.description })

        taxSum = findViewById(R.id.taxSum)
        findViewById<View>(R.id.calc_taxt_btn).setOnClickListener(this::calcTaxClick)
        findViewById<View>(R.id.pay_btn).setOnClickListener(this::onPayClick)
    }

    private fun onPayClick(v: View) {
        if (validForm()) {
            // Recomputing first puts a fresh amount in taxSum, which is then sent as
            // "payment_amount". Without it, an old or empty value would be sent.
            calcTaxClick(v)
            // The launching intent is expected to carry a Service under "service".
            val service = intent?.extras?.get("service") as Service
            val transportCode = TransportCode.values()[findViewById<MadinaTextField>(R.id.transportTypeInput).selectedItemPosition]
            val engineVolume = findViewById<MadinaTextField>(R.id.transportEngineVolume).text.toInt()
            val issuedYear = findViewById<MadinaTextField>(R.id.transportIssuedYear).text.toInt()
            val data = TransportData(transportCode, "", engineVolume, issuedYear)
            val intent = Intent(this, CarTaxPayActivity::class.java)
            intent.putExtra("service", service)
            intent.putExtra("payment_amount", taxSum.text.toString())
            intent.putExtra(KEY_TRANSPORT_DATA, data)
            startActivity(intent)
        }
    }

    /**
     * Year is checked before volume, and checking stops at the first failure, so only one field
     * shows an error at a time. Parsing with toInt rejects input such as "12.5" or numbers beyond
     * Int range.
     */
    private fun validForm(): Boolean {
        if (findViewById<MadinaTextField>(R.id.transportIssuedYear).text.isBlank()) {
            findViewById<MadinaTextField>(R.id.transportIssuedYear).setError(getString(R.string.please_fill_this_field))
            return false
        } else {
            try {
                findViewById<MadinaTextField>(R.id.transportIssuedYear).text.toInt()
            } catch (e: NumberFormatException) {
                findViewById<MadinaTextField>(R.id.transportIssuedYear).setError(getString(R.string.enter_whole_number))
                return false
            }
        }
        if (findViewById<MadinaTextField>(R.id.transportEngineVolume).text.isBlank()) {
            findViewById<MadinaTextField>(R.id.transportEngineVolume).setError(getString(R.string.please_fill_this_field))
            return false
        } else {
            try {
                findViewById<MadinaTextField>(R.id.transportEngineVolume).text.toInt()
            } catch (e: NumberFormatException) {
                findViewById<MadinaTextField>(R.id.transportEngineVolume).setError(getString(R.string.enter_whole_number))
                return false
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tax_transport)
        Slidr.attach(this)
        // Must follow setContentView, because findViewById needs the inflated layout.
        initUI()
        setTitle(R.string.tax_calculator)
    }
}
