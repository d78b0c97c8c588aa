/*
 * Shows the user's referral code and referral counts, and lets them share or copy the code.
 * onCreate inflates the layout, attaches Slidr, logs the open event and then calls initUI. initUI
 * gets ReferralCodeViewModel and observes its two LiveData values to fill the views. The share and
 * copy buttons are enabled only while a non-blank code is shown.
 */
package ru.solvanor.beeline_wallet.features.referral

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.r0adkll.slidr.Slidr
import kotlinx.android.synthetic.main.activity_my_referal.*
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.ReferredCount
import ru.solvanor.beeline_wallet.utils.ClipboardUtil
import ru.solvanor.beeline_wallet.utils.ShareUtil

class MyReferralCodeActivity : ToolbarActivity() {
    private lateinit var viewModel: ReferralCodeViewModel

    private fun initUI() {
        viewModel = ViewModelProviders
            .of(this).get(ReferralCodeViewModel::class.java)

        // The repository first posts the cached code, which may be blank. In that case the loading
        // text is shown and both buttons are disabled, so the placeholder can never be shared or
        // copied.
        viewModel.myReferralCode.observe(this, Observer {
            if(it == null || it.isBlank()){
                myReferralCodeTextView.setText(R.string.loading__)
                shareCodeBtn.isEnabled = false
                copyCodeBtn.isEnabled = false
            }
            else{
                myReferralCodeTextView.text = it
                shareCodeBtn.isEnabled = true
                copyCodeBtn.isEnabled = true
            }
        })

        // A null value, for example before the count request succeeds, shows "-" in both fields
        // instead of numbers.
        viewModel.myReferredCount.observe(this, Observer<ReferredCount> {
            if(it != null){
                invitedCountText.text = "${it.count}"
                madeFirstPaymentCountText.text = "${it.targetedUsersCount}"
            }
            else{
                invitedCountText.text = "-"
                madeFirstPaymentCountText.text = "-"
            }
        })

        shareCodeBtn.setOnClickListener {
            // This shares the text currently in the view, not the LiveData value. It is correct
            // only because the button is enabled only while a real code is displayed.
            ShareUtil.shareText(this, getString(R.string.use_referral_code_and_get_gift_s,
                myReferralCodeTextView.text), getString(R.string.share))
            App.logEvent("Referral_Code_Shared")
        }

        copyCodeBtn.setOnClickListener {
            ClipboardUtil.copyText(this, myReferralCodeTextView.text.toString())
            Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show()
            App.logEvent("Referral_Code_Copied")
        }

        identificationInfoLink.setOnClickListener {
            startActivity(Intent(this, InformationIdentificationActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_referal)
        Slidr.attach(this)
        App.logEvent("Referral_Code_Opened")
        // This must run after setContentView, because initUI reads the synthetic view references
        // that come from the inflated layout.
        initUI()
    }
}
