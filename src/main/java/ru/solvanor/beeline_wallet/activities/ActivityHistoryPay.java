/*
 * Shows the last few payments made for one service and lets the user open a payment's details or
 * pay it again. onCreate reads the icon and service id from the intent extras and builds the list
 * adapter with this activity as its click listener. It then requests history from the wallet API,
 * and the reply arrives on the main thread at responseHistory, which filters orders by the active
 * payment method's server and either fills the adapter or shows the empty-state text.
 * Subscriptions live in a CompositeDisposable that onDestroy clears. Item clicks hand the chosen
 * entry to HistoryInfoActivity through a static field in GlobalContext, not through the intent.
 */
package ru.solvanor.beeline_wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r0adkll.slidr.Slidr;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.List;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.adapters.HistoryAdapter;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.HistoryResponse;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher;
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener;
import ru.solvanor.beeline_wallet.utils.DateUtil;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;

public class ActivityHistoryPay extends TranslatableActivity implements OnHistoryItemClickListener {

    /**
     * Intent extra keys. onCreate casts the image extra to String and unboxes the service id extra
     * to int, so callers must put exactly these types; a missing service id fails on unboxing.
     */
    public static final String IMAGE_KEY = "image";
    public static final String SERVICE_ID_KEY = "serviceId";

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private TextView textResult;
    private ProgressBar progressBar;
    private String image;
    /**
     * Read from the cache in onCreate before the request is sent, because responseHistory needs
     * its server type to filter orders.
     */
    private PaymentMethod paymentMethod;

    private CompositeDisposable mCompositeDisposable;

    /**
     * Every failure from the request stream ends here and shows one generic message; the throwable
     * is not inspected.
     */
    private void errorHistory(Throwable e) {
        Toast.makeText(getApplicationContext(), R.string.intertnet_problem, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Three outcomes: no body shows a service-problem toast, a non-success status shows the
     * server's own message, and success filters and displays the orders. The progress bar is
     * hidden in each of these cases.
     */
    private void responseHistory(Response<ResponseModel<HistoryResponse>> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == ServerStatus.SUCCESS) {
                final List<HistoryInfo> historyItems = ServicesUtil.INSTANCE.checkProvider(response.body().getData().getOrders(), paymentMethod.getType().getServer());

                // An empty filtered list shows the empty-result text and leaves the adapter as it
                // was.
                if (historyItems.size() == 0) {
                    textResult.setVisibility(View.VISIBLE);
                } else {
                    textResult.setVisibility(View.GONE);
                    adapter.setHistoryItems(historyItems);
                    adapter.notifyDataSetChanged();
                }
            } else
                Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getApplicationContext(), R.string.service_problem, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_pay);

        // Slidr lets the user swipe the screen away to go back.
        Slidr.attach(this);

        // The current time, formatted, is the end of the requested history window.
        Date currentDate = new Date();
        String dateres = DateUtil.INSTANCE.formatLong(currentDate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCompositeDisposable = new CompositeDisposable();

        ((TextView) findViewById(R.id.titleToolbar)).setText(R.string.title_history);

        textResult = findViewById(R.id.payEmptyResultTxt);
        progressBar = findViewById(R.id.progressHistoryList);

        image = (String) getIntent().getExtras().get(IMAGE_KEY);
        int serviceId = (int) getIntent().getExtras().get(SERVICE_ID_KEY);

        recyclerView = findViewById(R.id.historyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new HistoryAdapter(ActivityHistoryPay.this);
        // Turning repay on makes the adapter offer the repay action, which calls
        // onHistoryItemRepay.
        adapter.setRepayAvailable(true);
        adapter.setServiceIcon(image);
        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);

        paymentMethod = CacheHelper.getActivePaymentMethod(ActivityHistoryPay.this);

        // Requests history from a fixed start timestamp up to now for serviceId, with the
        // arguments 0 and 5 and two false flags. ObserveOnMainThread moves delivery to the UI
        // thread so both handlers can touch views.
        mCompositeDisposable.add(App.getWalletAPI(ActivityHistoryPay.this).getHistoryById("01.05.2016 00:00:00",
                dateres,
                0,
                5,
                false,
                false,
                serviceId)
                .compose(new ObserveOnMainThread<>())
                .subscribe(response -> responseHistory(response), e -> errorHistory(e)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the pending request so its reply is not delivered to this destroyed
        // activity, while the container stays reusable.
        mCompositeDisposable.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onHistoryItemClick(HistoryInfo historyInfoToShow) {
        // HistoryInfoActivity reads this static field in its onStart, so it must be set before the
        // activity starts.
        GlobalContext.historyInfoToShow = historyInfoToShow;
        startActivity(new Intent(this, HistoryInfoActivity.class));
    }

    @Override
    public void onHistoryItemRepay(HistoryInfo info) {
        // Any exception thrown by the service lookup or the launcher is reported as
        // service-not-found.
        try {
            String serviceName = info.getServiceName();
            Service service = ServicesUtil.INSTANCE.getServiceByName(serviceName);
            // The amount is cast to float for the launcher.
            new PaymentLauncher("History").launch(this, service, info.getDestination(), (float)info.getAmount());
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.service_not_found), Toast.LENGTH_SHORT).show();
        }
    }
}
