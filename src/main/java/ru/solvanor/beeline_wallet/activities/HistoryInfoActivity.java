/*
 * Shows one payment history entry as tabs: a receipt tab and, for some accounts, a statement tab.
 * The entry is not passed in the intent; onStart reads it from GlobalContext.historyInfoToShow,
 * binds it into the pager adapter's fragments and refreshes the tab count. The adapter sets the
 * tab count from the entry's account type and the active payment method read from the cache when
 * the UI is built. For one particular service code it uses a dedicated receipt fragment in place
 * of the standard one.
 */
package ru.solvanor.beeline_wallet.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.text.ParseException;
import java.util.Date;

import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.features.payment.LoviReceiptFragment;
import ru.solvanor.beeline_wallet.tabfragments.history.HistoryInfoReceiptFragment;
import ru.solvanor.beeline_wallet.tabfragments.history.HistoryInfoStatementFragment;
import ru.solvanor.beeline_wallet.utils.DateUtil;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;

public class HistoryInfoActivity extends TranslatableActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HistoryInfoPagerAdapter pagerAdapter;

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.titleToolbar)).setText(R.string.info);
        // The title is shown in the custom title view, so the toolbar's own title is blanked.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initUI() {
        tabLayout = findViewById(R.id.activity_history_info_tabs);
        viewPager = findViewById(R.id.activity_history_info_pager);
        // Tabs take their titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // The active payment method is read once here and kept in a final field of the adapter.
        pagerAdapter = new HistoryInfoPagerAdapter(getSupportFragmentManager(), CacheHelper.getActivePaymentMethod(this));
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_info);
        Slidr.attach(this, new SlidrConfig.Builder().edge(true).build());

        initToolbar();
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen rebinds whatever entry GlobalContext
        // holds at that moment; notifyDataSetChanged makes the pager recompute its tab count from
        // the new account type.
        pagerAdapter.bindInfo(GlobalContext.historyInfoToShow, this);
        pagerAdapter.notifyDataSetChanged();
    }

    class HistoryInfoPagerAdapter extends FragmentPagerAdapter {
        private final PaymentMethod activePaymentMethod;
        /**
         * Fragments are created with the adapter and filled later by bindInfo, so the same
         * instances are reused across rebinds.
         */
        HistoryInfoReceiptFragment receiptFragment = new HistoryInfoReceiptFragment();
        /**
         * Stays null unless the last entry bound by bindInfo matched the special service code.
         */
        LoviReceiptFragment loviReceiptFragment;


        HistoryInfoStatementFragment statementFragment = new HistoryInfoStatementFragment();
        /**
         * Null until an entry is bound; getCount treats null as its own case.
         */
        private AccountType accountType = null;

        HistoryInfoPagerAdapter(FragmentManager fm, PaymentMethod activePaymentMethod) {
            super(fm);
            this.activePaymentMethod = activePaymentMethod;
        }

        void bindInfo(HistoryInfo info, Context context) {
            // A null entry leaves the fragments and the account type unchanged.
            if (info != null) {
                accountType = info.getPaymentMethod();
                if (ServicesUtil.INSTANCE.getServiceCode(info, context).equals("lovikg")) {
                    Date date = new Date();
                    // If the created date fails to parse, the receipt gets the current time.
                    try {
                        date = DateUtil.INSTANCE.parseSimpleDateTime(info.getCreatedDate());
                    } catch (ParseException ignored) { }

                    loviReceiptFragment = LoviReceiptFragment.Companion.newInstanceForReceipt(info.getDestination(), info.getBill(), date);
                } else {
                    loviReceiptFragment = null;
                }
                receiptFragment.setData(info, context);
                statementFragment.setData(info.getAccount(), info.getTotalAmount());
            }
        }

        @Override
        public int getCount() {
            // && binds tighter than ||, so this means: the first AccountType constant tested, or
            // (no account type and the active method is on the UMAI server). Example: a null type
            // with a UMAI active method gives 2 tabs; a null type with any other server gives 1.
            boolean showReceipt = accountType == AccountType.BEELINE || accountType == null  && activePaymentMethod.getType().getServer() == BalanceServer.UMAI;
            return showReceipt ? 2 : 1;
        }

        @Override
        public Fragment getItem(int i) {
            // Position 0 is always the receipt, using the special receipt fragment when bindInfo
            // created one.
            if (i == 0) {
                if(loviReceiptFragment != null)return loviReceiptFragment;
                return receiptFragment;
            } else {
                return statementFragment;
            }
        }

        @Override
        public @Nullable
        CharSequence getPageTitle(int position) {
            // Titles follow the fixed tab order: receipt first, statement second.
            return position == 0 ? getString(R.string.receipt) : getString(R.string.statement);
        }
    }
}
