/*
 * Hosts a CampaignsFragment in its container under a toolbar titled with the news string, with
 * swipe-to-dismiss attached.
 */
package ru.solvanor.beeline_wallet.activities

import android.os.Bundle
import android.widget.TextView

import com.r0adkll.slidr.Slidr

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.tabfragments.CampaignsFragment

class CampaignsActivity : ToolbarActivity() {


    private fun initUI() {
        // This runs on every onCreate, so after recreation a fresh fragment replaces the one the
        // fragment manager restored.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.campaigns_activity_fragment_place, CampaignsFragment())
                .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.campaigns_activity)
        Slidr.attach(this);
         findViewById<TextView>(R.id.tvTitle).setText(R.string.news)
        initUI()
    }
}
