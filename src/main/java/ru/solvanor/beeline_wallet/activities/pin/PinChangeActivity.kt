/*
 * Checks the current PIN before the user may choose a new one. Keystrokes from PinKeyboard update
 * the indicator dots through onPinEnter. onPinFinish compares the entry with the stored PIN hash,
 * using the same salt literal that ReEnterPinActivity uses when it saves. A match starts
 * CreateNewPinActivity with changing_pin set to true and closes this screen. A mismatch shows an
 * error, and the indicator's error callback runs clearErrors so the user can try again.
 */
package ru.solvanor.beeline_wallet.activities.pin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.utils.crypto.CryptUtil
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinIndicator
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinKeyboarListener
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinKeyboard

class PinChangeActivity : TranslatableActivity(), PinKeyboarListener {
    private lateinit var pinKeyboard: PinKeyboard
    private lateinit var pinIndicators: PinIndicator
    private lateinit var messageView: TextView

    /**
     * Restores the idle state after a failed attempt: neutral text colour, the enter-PIN prompt,
     * an empty keyboard and input enabled again.
     */
    private fun clearErrors() {
        messageView.setTextColor(resources.getColor(R.color.secondaryTextColor))
        messageView.setText(R.string.enter_pin_code)
        pinKeyboard.clear()
        pinKeyboard.setEnabled(true)
    }

    private fun initUI() {
        messageView = findViewById(R.id.messageView)

        val keyboardView = findViewById<View>(R.id.pinKeyboard)
        pinKeyboard = PinKeyboard(keyboardView, 4, this)

        val indicatorsView = findViewById<View>(R.id.pinIndicators)
        pinIndicators = PinIndicator(indicatorsView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.enter_pin_activity)

        initUI()
    }

    override fun onPinEnter(text: String) {
        pinIndicators.update(text.length)
    }

    override fun onPinFinish(text: String) {
        val pinHash = CacheHelper.getPinCode(this)

        // Input stays disabled while the result is shown; after a failure only clearErrors turns
        // it back on.
        pinKeyboard.setEnabled(false)

        if (CryptUtil.checkHash(text, "sj3s#_1D2-91Gs23adre", pinHash)) {
            messageView.setTextColor(resources.getColor(R.color.green))
            messageView.setText(R.string.successful)
            pinIndicators.success()
            val intent = Intent(this, CreateNewPinActivity::class.java).apply {
                putExtra("changing_pin", true)
            }
            startActivity(intent)
            finish()
        } else {
            messageView.setTextColor(resources.getColor(R.color.colorRed))
            messageView.setText(R.string.invalid_pin_code)
            pinIndicators.error(true,  Runnable { clearErrors()} )
        }
    }
}
