/*
 * First step of setting a PIN: it collects a PIN on the shared enter_pin_activity layout and
 * passes it to ReEnterPinActivity for confirmation. PinKeyboard reports each keystroke to
 * onPinEnter, which shows the current length on PinIndicator, and onPinFinish forwards the whole
 * PIN. The changing_pin extra is read here and passed on unchanged, so the confirmation step knows
 * whether an existing PIN is being replaced.
 */
package ru.solvanor.beeline_wallet.activities.pin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinIndicator
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinKeyboarListener
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinKeyboard

class CreateNewPinActivity : TranslatableActivity(), PinKeyboarListener {
    private lateinit var pinKeyboard: PinKeyboard
    private lateinit var pinIndicators: PinIndicator
    private lateinit var messageView: TextView

    private fun initUI() {
        messageView = findViewById(R.id.messageView)

        val keyboardView = findViewById<View>(R.id.pinKeyboard)
        pinKeyboard = PinKeyboard(keyboardView, 4, this)

        val indicatorsView = findViewById<View>(R.id.pinIndicators)
        pinIndicators = PinIndicator(indicatorsView)

        messageView.setText(R.string.come_up_pin_code)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.enter_pin_activity)

        initUI()

        // Defaults to false when the extra is absent, so a plain launch counts as first-time setup
        // and logs the first-step event.
        val changingPin = intent.getBooleanExtra("changing_pin", false)


        if (!changingPin) {
            App.logEvent("LoginPinCreateStep1")
        }

    }

    override fun onPinEnter(text: String) {
        pinIndicators.update(text.length)
    }

    override fun onPinFinish(text: String) {
        val intent = Intent(this, ReEnterPinActivity::class.java).apply {
            putExtra("changing_pin", getIntent().getBooleanExtra("changing_pin", false))
            putExtra("pinCode", text)
        }
        startActivity(intent)
        // Finishing removes this step from the back stack, so going back from the confirmation
        // screen does not return here.
        finish()
    }
}
