/*
 * Final step of PIN setup or change: the user retypes the PIN that CreateNewPinActivity passed in
 * the pinCode extra. onPinFinish compares the two plain strings. On a match it stores a salted
 * hash through CacheHelper, and pinSet ends the flow; otherwise it shows an error, and clearErrors
 * resets the input. The changingPin flag, read once in onCreate before the UI is built, decides
 * both the analytics events and where pinSet sends the user.
 */
package ru.solvanor.beeline_wallet.activities.pin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil
import ru.solvanor.beeline_wallet.utils.DeepPushUtil
import ru.solvanor.beeline_wallet.utils.crypto.CryptUtil
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinIndicator
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinKeyboarListener
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinKeyboard

class ReEnterPinActivity : TranslatableActivity(), PinKeyboarListener {
    private lateinit var pinKeyboard: PinKeyboard
    private lateinit var pinIndicators: PinIndicator
    private lateinit var messageView: TextView
    /**
     * Taken from the changing_pin extra; true means an existing PIN is being replaced, so pinSet
     * skips the login navigation.
     */
    private var changingPin = false

    private fun clearErrors() {
        messageView.setTextColor(resources.getColor(R.color.secondaryTextColor))
        messageView.setText(R.string.replace_pin_code)
        pinKeyboard.clear()
        pinKeyboard.setEnabled(true)
    }

    private fun initUI() {
        messageView = findViewById(R.id.messageView)

        val keyboardView = findViewById<View>(R.id.pinKeyboard)
        pinKeyboard = PinKeyboard(keyboardView, 4, this)

        val indicatorsView = findViewById<View>(R.id.pinIndicators)
        pinIndicators = PinIndicator(indicatorsView)

        // Called during setup so the first prompt uses the same replace_pin_code text and colour
        // as the reset after an error.
        clearErrors()
    }

    private fun pinSet() {
        pinIndicators.success()
        messageView.setTextColor(resources.getColor(R.color.green))
        messageView.setText(R.string.successful)
        pinKeyboard.setEnabled(false)

        // When a PIN is being changed, only a toast is shown, and finishing returns to the screen
        // beneath; on first setup the user is routed onward.
        if (changingPin)
            Toast.makeText(this, R.string.pin_changed, Toast.LENGTH_LONG).show()
        else {
            // Open a pending deep link or push target, falling back to the main screen
            if (null != GlobalContext.deeplink) {
                if (!DeepLinkUtil.processDeepLink(GlobalContext.deeplink, this))
                    startActivity(Intent(this, NewMainActivity::class.java))
            } else  if (!DeepPushUtil.processDeepPush(this))
                startActivity(Intent(this, NewMainActivity::class.java))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        changingPin = (intent.getBooleanExtra("changing_pin", false))

        setContentView(R.layout.enter_pin_activity)

        initUI()

        if (!changingPin) {
            App.logEvent("LoginPinCreateStep2")
            App.logNextEventAs("LoginStartUsing")
        }

    }

    override fun onPinEnter(text: String) {
        pinIndicators.update(text.length)
    }

    override fun onPinFinish(text: String) {
        val intent = intent
        val extras = intent.extras
        // The pinCode extra must be present; it holds the PIN entered in CreateNewPinActivity.
        val oldPinCode = extras!!.get("pinCode") as String

        pinKeyboard.setEnabled(false)

        if (text == oldPinCode) {
            // Only the hash is saved, with the same salt that PinChangeActivity and CheckPinActivity
            // later pass to checkHash, so the literals must stay identical.
            val pinHash = CryptUtil.hash(text, "sj3s#_1D2-91Gs23adre")
            CacheHelper.savePinCode(this, pinHash)
            pinSet()
        } else {
            messageView.visibility = View.VISIBLE
            messageView.setTextColor(resources.getColor(R.color.colorRed))
            messageView.setText(R.string.invalid_pin_code)
            pinIndicators.error(true, Runnable { clearErrors() })
        }
    }
}
