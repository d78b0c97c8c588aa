/*
 * ViewPager.OnPageChangeListener adapter with empty scroll callbacks; onPageSelected stays
 * abstract, so subclasses supply only that method.
 */
package ru.solvanor.beeline_wallet.listeners;

import androidx.viewpager.widget.ViewPager;

public abstract class OnViewPagerPageSelectedListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
