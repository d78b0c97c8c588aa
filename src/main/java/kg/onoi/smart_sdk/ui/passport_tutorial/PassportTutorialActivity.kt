/*
 * Shows a fixed tutorial screen with a titled toolbar. Its only action is the next button, which
 * closes the screen and returns to whichever activity opened it.
 */
package kg.onoi.smart_sdk.ui.passport_tutorial

import android.os.Bundle
import android.widget.Button
import app.common.BaseActivity
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar

/**
 * How to photograph the passport so its data can be read.
 */
class PassportTutorialActivity : BaseActivity(R.layout.activity_passport_tutorial) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById lookups below, which search the inflated
        // views.
        setContentView(layoutId())
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.tutorial_toolbar)
        // The button only finishes the screen and sets no result.
        findViewById<Button>(R.id.btn_next).setOnClickListener { finish() }
    }
}
