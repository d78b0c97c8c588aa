/*
 * Shows a list of campaigns as swipeable pages, starting at the page index passed in the intent,
 * with previous and next buttons. The list comes from an intent extra and sets campaignCount,
 * which the inner pager adapter returns as its page count. Each page is a fragment built from the
 * whole list plus its own position. A page-scroll listener hides the previous button on the first
 * page and the next button on the last.
 */
package ru.solvanor.beeline_wallet.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.util.ArrayList;
import java.util.List;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.entities.Campaign;

public class CampaignsViewPagerActivity extends TranslatableActivity {

    public static final String KEY_ITEM_POSITION = "key_item_position";
    public static final String KEY_CAMPAINGS = "key_campaigns";

    /**
     * Cached size of campaigns, read by the adapter and the scroll listener; it must be set before
     * the adapter is attached.
     */
    int campaignCount;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    LinearLayout previousLayout;
    LinearLayout nextLayout;
    List<Campaign> campaigns = new ArrayList<>();
    int currentPosition;
    int fallbackPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        Slidr.attach(this, new SlidrConfig.Builder().edge(true).build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.titleToolbar)).setText(R.string.news);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any exception while reading the extra, such as the intent having no extras, leaves an
        // empty list, and then the pager has no pages.
        try {
            campaigns = (List<Campaign>) getIntent().getExtras().get(KEY_CAMPAINGS);
        } catch (Exception e) {
            campaigns = new ArrayList<>();
        }

        campaignCount = campaigns.size();
        viewPager = findViewById(R.id.view_pager_shares);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        nextLayout = findViewById(R.id.next_layout);
        previousLayout = findViewById(R.id.previous_layout);
        // -1 marks an absent position and is mapped to the first page just below.
        currentPosition = getIntent().getIntExtra(KEY_ITEM_POSITION, -1);

        if(currentPosition == -1)
            currentPosition = 0;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page during a scroll. Example with 3 campaigns:
                // page 0 shows only next, page 1 shows both, and page 2 (campaignCount - 1) shows
                // only previous.
                if (position < 1) previousLayout.setVisibility(View.GONE);
                else previousLayout.setVisibility(View.VISIBLE);

                if (campaignCount - 1 == position) nextLayout.setVisibility(View.GONE);
                else nextLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        // The buttons step one page; ViewPager clamps targets outside 0..count-1 to the nearest
        // valid page.
        previousLayout.setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));
        nextLayout.setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));

        if (currentPosition != -1) {
            viewPager.setCurrentItem(currentPosition);
        } else {
            viewPager.setCurrentItem(fallbackPosition);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    /**
     * Each position gets a fragment built from the full list and its index; FragmentPagerAdapter
     * keeps the fragments it creates in the fragment manager and reuses them.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return campaignCount;
        }

        @Override
        public Fragment getItem(int position) {
            return CampaignsPagerFragment.Companion.newInstance(campaigns, position);
        }

    }
}
