/*
 * Shows OnlineSupportFragment on a screen closed by swiping: onCreate sets the layout, Slidr and
 * title, then initUI puts a new fragment into the layout's container.
 */
package ru.solvanor.beeline_wallet.activities

import android.os.Bundle
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.fragments.OnlineSupportFragment
import ru.solvanor.beeline_wallet.utils.KeyboardUtil

class OnlineSupportActivity : ToolbarActivity() {


	private fun initUI() {
		supportFragmentManager
				.beginTransaction()
				.replace(R.id.online_support_activity_fragment_place, OnlineSupportFragment())
				.commit()
	}

    override fun onBackPressed() {
        // Hides the keyboard before the activity finishes, so it does not stay open over the
        // previous screen.
        KeyboardUtil.hideKeyboard(this)
        super.onBackPressed()
    }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
        setContentView(R.layout.online_support_activity)
        Slidr.attach(this)
        setTitle(R.string.online_support)
        initUI()
    }
}
