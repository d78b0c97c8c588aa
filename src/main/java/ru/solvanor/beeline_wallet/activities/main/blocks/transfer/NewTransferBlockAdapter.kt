/*
 * Supplies the pages and tab titles of a transfer pager, with a third card tab counted only when
 * showOptima is set.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.transfer

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import ru.solvanor.beeline_wallet.R

class NewTransferBlockAdapter(
		val context: Context,
		fm: FragmentManager) : FragmentPagerAdapter(fm) {

	private val tabs = arrayOf(
				R.string.To_the_number,
				R.string.to_the_elcart,
				R.string.visa_optima
	)

	var showOptima: Boolean = false

	/**
	 * With showOptima false the count is 2, so the pager offers only positions 0 and 1 and the
	 * title at tabs[2] is left unused.
	 */
	override fun getCount(): Int = if (showOptima) 3 else 2

	override fun getItem(position: Int): Fragment {
		return when (position) {
			0 -> ToTheNumberFragment.newInstance()
			1 -> ToElcartFragment()
			// the Visa Optima tab reuses the card form in mode 2
			else -> ToElcartFragment().apply {
				arguments = Bundle().apply { putInt("number", 2) }
			}
		}
	}

	override fun getPageTitle(position: Int): CharSequence? {
		return context.getString(tabs[position])
	}

}
