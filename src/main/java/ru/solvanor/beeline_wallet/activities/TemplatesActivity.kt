/*
 * Hosts TemplatesFragment in a toolbar screen titled my templates, with Slidr swipe-to-dismiss
 * attached.
 */
package ru.solvanor.beeline_wallet.activities

import android.os.Bundle
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.fragments.favorites.TemplatesFragment

class TemplatesActivity :ToolbarActivity() {
    private fun initUI(){
        // replace puts a new TemplatesFragment in the container every time onCreate runs.
        supportFragmentManager.beginTransaction()
                .replace(
                        R.id.templates_activity_fragment_place,
                        TemplatesFragment()
                ).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initUI so the fragment container exists when the transaction
        // runs.
        setContentView(R.layout.templates_activity)
        Slidr.attach(this)
        setTitle(R.string.my_templates)
        initUI()
    }
}
