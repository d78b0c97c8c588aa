/*
 * Base for fragment pagers whose page count and titles come from a fixed array of tab names;
 * subclasses supply each page's fragment.
 */
package ru.solvanor.beeline_wallet.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

abstract public class TabsAdapter extends FragmentPagerAdapter {
    private String[] tabNames;

    public TabsAdapter(FragmentManager fm, String[] tabNames) {
        super(fm);
        this.tabNames = tabNames;
    }

    @Override
    public int getCount() {
        // One page per name, so a subclass's getItem must handle every index from 0 to
        // tabNames.length - 1.
        return tabNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabNames[position];
    }
}
