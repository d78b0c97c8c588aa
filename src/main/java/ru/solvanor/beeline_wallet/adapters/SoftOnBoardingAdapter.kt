/*
 * Supplies six fixed onboarding pages through FragmentPagerAdapter. The pages are created once in
 * init, each from a title, a text, a drawable resource and its zero-based index. getItem returns
 * the same fragment instance for a given position every time.
 */
package ru.solvanor.beeline_wallet.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.fragments.FragmentSoftOnBoardingPage

class SoftOnBoardingAdapter(fm: FragmentManager) :

        FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()

    /**
     * The sixth page uses title7 and text7 with the sixth drawable, while the index argument still
     * runs from 0 to 5 in list order.
     */
    init {
        fragments.add(FragmentSoftOnBoardingPage.Factory.create(R.string.soft_ob_title1, R.string.soft_ob_text1,
                R.drawable.new_soft_on_boarding1, 0))
        fragments.add(FragmentSoftOnBoardingPage.Factory.create(R.string.soft_ob_title2, R.string.soft_ob_text2,
                R.drawable.new_soft_on_boarding2, 1))
        fragments.add(FragmentSoftOnBoardingPage.Factory.create(R.string.soft_ob_title3, R.string.soft_ob_text3,
                R.drawable.new_soft_on_boarding3, 2))
        fragments.add(FragmentSoftOnBoardingPage.Factory.create(R.string.soft_ob_title4, R.string.soft_ob_text4,
                R.drawable.new_soft_on_boarding4, 3))
        fragments.add(FragmentSoftOnBoardingPage.Factory.create(R.string.soft_ob_title5, R.string.soft_ob_text5,
                R.drawable.new_soft_on_boarding5, 4))
        fragments.add(FragmentSoftOnBoardingPage.Factory.create(R.string.soft_ob_title7, R.string.soft_ob_text7,
                R.drawable.new_soft_on_boarding6, 5))
    }

    /**
     * The count is six, so valid positions for getItem are 0 to 5.
     */
    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]
}
