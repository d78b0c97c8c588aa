/*
 * Runs a paged onboarding walkthrough and records in shared preferences that it has been seen.
 * Swipes and the previous and next buttons all change the page, and each selection goes through
 * onPageChanged, which relabels the next button and enables previous only past the first page.
 * Skipping and completing both end in finish, which saves the flag; the companion object lets
 * other screens read it.
 */
package ru.solvanor.beeline_wallet.activities.splash

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.adapters.SoftOnBoardingAdapter

class SoftOnBoardingActivity : TranslatableActivity()
{
    private var viewPager: ViewPager? = null
    /**
     * Built from the activity's fragment manager; its count decides which page is the last.
     */
    private var adapter = SoftOnBoardingAdapter(supportFragmentManager)

    private var passBtn: ImageView? = null
    private var nextBtn: TextView? = null
    private var prevBtn: TextView? = null

    private fun initUI()
    {
        viewPager = findViewById(R.id.activity_soft_on_boarding_view_pager)
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener
        {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            )
            {

            }

            override fun onPageSelected(position: Int)
            {
                onPageChanged(position)
            }

            override fun onPageScrollStateChanged(state: Int)
            {

            }
        })
        passBtn = findViewById(R.id.activity_soft_on_boarding_pass)
        passBtn?.setOnClickListener(::onPassClick)
        nextBtn = findViewById(R.id.activity_soft_on_boarding_next)
        nextBtn?.setOnClickListener(::onNextClick)
        prevBtn = findViewById(R.id.activity_soft_on_boarding_prev)
        prevBtn?.setOnClickListener(::onPrevClick)
    }

    private fun onNextClick(v: View)
    {
        // With 3 pages and current item 2, 2 + 1 equals the count, so next on the last page closes
        // the screen instead of scrolling.
        if(adapter.count == viewPager!!.currentItem + 1)
        {
            finish()
        }
        else
        {
            viewPager?.setCurrentItem(viewPager!!.currentItem + 1, true)
        }
    }

    private fun onPageChanged(position: Int)
    {
        // With 3 pages, position 2 shows the ready label and positions 0 and 1 show next.
        nextBtn?.setText(if(adapter.count == position + 1) R.string.ready else R.string.next)
        prevBtn?.isEnabled = position > 0
    }

    private fun onPassClick(v: View)
    {
        finish()
    }

    private fun onPrevClick(v: View)
    {
        // onPageChanged disables this button once position 0 is selected.
        viewPager?.setCurrentItem(viewPager!!.currentItem - 1, true)
    }

    /**
     * Every exit path ends here, so the viewed flag is saved whether the user skips or completes
     * the walkthrough.
     */
    override fun finish()
    {
        super.finish()
        Boarding.setViewed(this)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soft_on_baording)
        initUI()
    }

    companion object Boarding
    {
        fun setViewed(context: Context)
        {
            context.getSharedPreferences(PREFS_SOFT_ON_BOARDING, Context.MODE_PRIVATE).edit().putBoolean(KEY_SOFT_ON_BOARDING_VIEWED, true).apply()
        }

        // Returns false until setViewed has stored true under this key.
        fun isViewed(context: Context): Boolean
        {
            return context.getSharedPreferences(PREFS_SOFT_ON_BOARDING, Context.MODE_PRIVATE).getBoolean(KEY_SOFT_ON_BOARDING_VIEWED, false)
        }
    }

}
