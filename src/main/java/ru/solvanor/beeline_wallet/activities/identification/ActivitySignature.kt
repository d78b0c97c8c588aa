/*
 * Final identification form: three declaration checkboxes, a signature and acceptance of the rules
 * must all be in place before Next writes the checkbox values into IdentificationData and finishes
 * with RESULT_OK. The signature is drawn in ActivitySign, and this screen picks it up in onResume,
 * which reloads the stored bitmap and swaps the add button for the image view whenever one exists.
 * Opening the rules sets rulesAndConditionsRead in the stored data, and saveData will not finish
 * until that flag is set.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.r0adkll.slidr.Slidr

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs
import ru.solvanor.beeline_wallet.views.toast

class ActivitySignature : ToolbarActivity() {
    private lateinit var preferences: IdentificationPrefs

    private fun initUI() {
        setTitle(R.string.signature)

        findViewById<LinearLayout>(R.id.addSignatureBtn).setOnClickListener {
            // Both the add button and the existing image start ActivitySign with request code 1.
            // The result isn't read here; the new signature appears through onResume once the sign
            // screen closes.
            startActivityForResult(Intent(this, ActivitySign::class.java), 1)
        }
        findViewById<ImageView>(R.id.signatureView).setOnClickListener {
            startActivityForResult(Intent(this, ActivitySign::class.java), 1)
        }
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            saveData()
        }
        findViewById<TextView>(R.id.rulesLink).setOnClickListener {
            openRulesAndConditions()
        }
    }

    /**
     * Each failed rule shows its own toast. The rules checkbox returns false at once, while the
     * first two checks only clear valid, so their toasts can stack.
     */
    private fun isValid(): Boolean {
        var valid = true

        if (!arrayOf(
                findViewById<CheckBox>(R.id.signatureCheckbox1),
                findViewById<CheckBox>(R.id.signatureCheckbox2),
                findViewById<CheckBox>(R.id.signatureCheckbox3)
        ).all { it.isChecked }) {
            toast(this, R.string.all_items_should_be_checked)
            valid = false
        }

        // Whether a signature exists is judged by the image view's visibility, which only onResume
        // sets to VISIBLE when a stored bitmap exists.
        if (findViewById<ImageView>(R.id.signatureView).visibility != View.VISIBLE) {
            toast(this, R.string.please_sign_in_the_field)
            valid = false
        }

        if (!findViewById<CheckBox>(R.id.rulesCheckbox).isChecked) {
            toast(this, R.string.please_accept_rules_and_conditions)
            return false
        }

        return valid
    }

    /**
     * The flag is saved as soon as the rules screen is launched, without waiting for it to close.
     */
    private fun openRulesAndConditions() {
        startActivity(Intent(this, IdentificationRulesActivity::class.java))
        val identificationData = preferences.getIdentificationData()
        identificationData.rulesAndConditionsRead = true
        preferences.saveIdentificationData(identificationData)
    }

    private fun saveData() {
        if (isValid()) {
            if (preferences.getIdentificationData().rulesAndConditionsRead) {
                val socialData = preferences.getIdentificationData()
                socialData.iAmBeneficiar = findViewById<CheckBox>(R.id.signatureCheckbox1).isChecked
                socialData.iAmNotPublicOfficial = findViewById<CheckBox>(R.id.signatureCheckbox2).isChecked
                socialData.iAmResident = findViewById<CheckBox>(R.id.signatureCheckbox3).isChecked
                preferences.saveIdentificationData(socialData)

                setResult(Activity.RESULT_OK)
                finish()
            } else {
                toast(this, R.string.please_open_the_rules_and_conditions_and_read)
            }
        }
    }

    /**
     * Only the three declaration checkboxes are restored here. The signature comes from onResume,
     * and the rules checkbox starts as the layout sets it.
     */
    private fun showData() {
        val socialData = preferences.getIdentificationData()

        findViewById<CheckBox>(R.id.signatureCheckbox1).isChecked = socialData.iAmBeneficiar
        findViewById<CheckBox>(R.id.signatureCheckbox2).isChecked = socialData.iAmNotPublicOfficial
        findViewById<CheckBox>(R.id.signatureCheckbox3).isChecked = socialData.iAmResident
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_form)
        Slidr.attach(this)

        preferences = IdentificationPrefs(this)

        initUI()
        showData()
    }

    override fun onResume() {
        super.onResume()

        val bitmap = preferences.getSignatureBitmap(this)
        if (bitmap != null) {
            findViewById<LinearLayout>(R.id.addSignatureBtn).visibility = View.GONE
            findViewById<ImageView>(R.id.signatureView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.signatureView).setImageBitmap(bitmap)
        }
    }
}
