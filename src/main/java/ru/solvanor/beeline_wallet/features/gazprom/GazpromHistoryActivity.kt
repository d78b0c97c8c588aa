/*
 * Shows Gazprom history as two tabs, readings and payment, in a ViewPager. Its adapter builds a
 * new fragment for each page and takes the tab titles from string resources.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.os.Bundle

import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.activity_gazprom_history.*

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.TabsAdapter

class GazpromHistoryActivity : ToolbarActivity() {

	private fun initUI() {
		backButton.setOnClickListener { onBackPressed() }

		val titles = arrayOf(getString(R.string.readings), getString(R.string.payment))

		viewPager.adapter = object : TabsAdapter(supportFragmentManager, titles) {
			override fun getItem(position: Int): Fragment {
				// Any position other than 0 gets the payments fragment.
				return when (position) {
					0 -> GazpromReadingsHistoryFragment()
					else ->  GazpromPaymentsHistoryFragment()

				}
			}
		}

		tabsLayout.setupWithViewPager(viewPager)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_gazprom_history)
		// Runs after setContentView because the synthetic view references resolve against that
		// layout.
		initUI()
	}

}
