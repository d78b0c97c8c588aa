/*
 * Shows a standalone statement for a money-back amount. onCreate adds the statement fragment into
 * its container, and each onStart fills it with the registered phone number from GlobalContext and
 * the amount from the intent extra.
 */
package ru.solvanor.beeline_wallet.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.r0adkll.slidr.Slidr;

import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.tabfragments.history.HistoryInfoStatementFragment;

public class MoneybackStatementActivity extends TranslatableActivity {

    public static final String EXTRA_AMOUNT = "extra_amount";

    private HistoryInfoStatementFragment statementFragment;

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.titleToolbar)).setText(R.string.statement);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initUI() {
        // The fragment is kept in a field so onStart can pass it data after it has been added.
        statementFragment = (HistoryInfoStatementFragment) getSupportFragmentManager().findFragmentById(R.id.activity_moneyback_statement_fragment);
        if (statementFragment == null) {
            statementFragment = new HistoryInfoStatementFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_moneyback_statement_fragment, statementFragment).commit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneyback_statement);
        Slidr.attach(this);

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
        // A missing amount extra gives 0, but getExtras itself must not return null.
        double amount = getIntent().getExtras().getDouble(EXTRA_AMOUNT, 0);

        statementFragment.setData(GlobalContext.numberPhoneRegistration, amount);
    }
}
