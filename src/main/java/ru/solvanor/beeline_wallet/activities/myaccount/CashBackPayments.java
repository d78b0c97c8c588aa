/*
 * Shows the account's payment history for a chosen period as a paged list with a count-and-sum
 * total. A preset button or the two date pickers fill the from and to strings; loadHistory checks
 * them and getHistory asks the wallet API for the first LIMIT rows. When the adapter reports its
 * bottom, offset grows by LIMIT and loadMore appends the next page, with isLoading and
 * everythingLoaded gating further requests. Any failed page rolls offset back. An account-change
 * broadcast or onStop drops pending requests through the shared CompositeDisposable, and
 * refreshAll returns the screen to its empty state.
 */
package ru.solvanor.beeline_wallet.activities.myaccount;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.HistoryInfoActivity;
import ru.solvanor.beeline_wallet.adapters.HistoryAdapter;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher;
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener;
import ru.solvanor.beeline_wallet.utils.DateUtil;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;
import ru.solvanor.beeline_wallet.utils.TextUtil;

/**
 * The adapter calls back into this fragment through OnHistoryItemClickListener, both for opening
 * an item and for repaying it.
 */
public class CashBackPayments extends Fragment implements OnHistoryItemClickListener {
    /**
     * Holds every in-flight history request; getHistory, onStop and refreshAll clear it, so a late
     * response never reaches a list it no longer belongs to.
     */
    private CompositeDisposable mCompositeDisposable;

    private View periodDatePickers;

    private TextView showDay;

    private TextView showWeek;

    private TextView showMonth;

    private TextView showPeriod;

    private EditText editFrom;

    private EditText editTo;
	
    private PaymentMethod paymentMethod;

    private HistoryAdapter adapter;

    private RecyclerView recyclerView;
	
    /**
     * Serves as both the page size sent to the server and the threshold below which a returned
     * page counts as the last one.
     */
    private final int LIMIT = 20;

    /**
     * An empty string means no end date has been chosen yet, and loadHistory refuses to run while
     * it stays empty; the pickers set it as "dd.MM.yyyy 23:59:59".
     */
    private String to = "";

    /**
     * Likewise empty until chosen; the picker form is "dd.MM.yyyy 00:00:00", while the preset
     * buttons use DateUtil.formatLong.
     */
    private String from = "";

    /**
     * Index of the first row of the requested page: 0 for the first page, then 20, 40 and so on as
     * paging proceeds.
     */
    private int offset = 0;

    private ProgressBar progressBar;

    private LinearLayoutManager layoutManager;

    /**
     * True only while a loadMore request is pending, which keeps repeated bottom-reach events from
     * firing duplicate page requests.
     */
    private boolean isLoading = false;

    /**
     * Set once the server returns fewer than LIMIT rows, and cleared again by loadHistory and
     * refreshAll.
     */
    private boolean everythingLoaded = false;

    /**
     * Shared by both date pickers, so each dialog opens on whichever date was picked last in
     * either field.
     */
    private Calendar myCalendar;

    private TextView payHistoryTxt;

    private TextView emtyResult;

    private View paymentTotalsView;

    private TextView paymentTotalsText;

    /**
     * Cleared before filling because onCreateView can run again on the same instance, and the list
     * would otherwise keep stale views.
     */
    private List<TextView> periodButtons = new ArrayList<>();
	
    /**
     * Attaches an empty argument bundle; none of the fragment's state comes from arguments.
     */
    public static CashBackPayments getInstance() {
        Bundle args = new Bundle();
        CashBackPayments fragment = new CashBackPayments();
        fragment.setArguments(args);
        return fragment;
    }
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_history_payments, container, false);

        mCompositeDisposable = new CompositeDisposable();

        // Reread before every request, so a changed active account is picked up without recreating
        // the view.
        paymentMethod = CacheHelper.getActivePaymentMethod(getContext());
		
        showDay = view.findViewById(R.id.paymentHistoryDay);
        showWeek = view.findViewById(R.id.paymentHistoryWeek);
        showMonth = view.findViewById(R.id.paymentHistoryMonth);
        showPeriod = view.findViewById(R.id.paymentHistoryPeriod);
        periodDatePickers = view.findViewById(R.id.periodDatePickers);
		
        periodButtons.clear();
        periodButtons.add(showDay);
        periodButtons.add(showWeek);
        periodButtons.add(showMonth);
        periodButtons.add(showPeriod);
		
        paymentTotalsView = view.findViewById(R.id.paymentsHistoryTotals);
        paymentTotalsText = view.findViewById(R.id.paymentsHistoryTotalsText);

        emtyResult =  view.findViewById(R.id.payHistoryEmptyResultTxt);
        recyclerView = view.findViewById(R.id.listPaymentsHistory);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Paging does not come from a scroll listener; it is driven by the adapter's reach-bottom
        // callback below.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new HistoryAdapter(this);
        adapter.setRepayAvailable(true);
        recyclerView.setAdapter(adapter);

        // For example, after the first page at offset 0, reaching the bottom sets offset to 20 and
        // requests rows 20 through 39.
        adapter.setOnReachBottomListener(() -> {
            if (isLoading || everythingLoaded) {
                return;
            }

            // After a failed page offset is rolled back, so the next scroll to the bottom asks for
            // the same page again.
            offset += LIMIT;
            loadMore();
        });

        progressBar = view.findViewById(R.id.progressBarPaymentsHistory);
        editFrom = view.findViewById(R.id.paymentHistoryEnterFrom);
        editTo = view.findViewById(R.id.paymentHistoryEnterTo);
        Button showOperations = view.findViewById(R.id.showButton);
        // Keeps the keyboard from opening; dates can only be entered through the picker dialogs
        // that these fields open on click.
        editFrom.setFocusable(false);
        editTo.setFocusable(false);

        payHistoryTxt = view.findViewById(R.id.payHistoryEmptyTxt);
        myCalendar = Calendar.getInstance();


        // Loads using the from and to values set by the pickers; if either is missing, loadHistory
        // shows a toast and does nothing.
        showOperations.setOnClickListener(v -> {
            loadHistory();
        });
		
        showDay.setOnClickListener(v -> {
            checkPeriodButtons((TextView)v);
            // Presets overwrite from and to and load at once, but they leave the picker fields'
            // text as it was.
            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.yesterday());
            to = DateUtil.INSTANCE.formatLong(new Date());
            loadHistory();
        });
		
        showWeek.setOnClickListener(v -> {
            checkPeriodButtons((TextView)v);
            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.lastWeeks());
            to = DateUtil.INSTANCE.formatLong(new Date());
            loadHistory();
        });
		
        showMonth.setOnClickListener(v -> {
            checkPeriodButtons((TextView)v);
            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.lastMonth());
            to = DateUtil.INSTANCE.formatLong(new Date());
            loadHistory();
        });
		
        // Only reveals the date pickers; nothing loads until the show button is pressed.
        showPeriod.setOnClickListener(v -> {
            checkPeriodButtons((TextView)v);
        });
		
        // The month arrives zero-based, which matches Calendar.MONTH. Appending midnight includes
        // the whole first day.
        DatePickerDialog.OnDateSetListener date = (view1, year, month, day) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);

            editFrom.setText(updateLabel());
            from = updateLabel()+" 00:00:00";
        };

        // Appending 23:59:59 makes the chosen last day count in full.
        DatePickerDialog.OnDateSetListener date1 = (view12, year, month, day) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);

            editTo.setText(updateLabel());
            to = updateLabel()+" 23:59:59";
        };

        // A new dialog is built on each click, starting from myCalendar's current value.
        editFrom.setOnClickListener(v -> new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show());

        editTo.setOnClickListener(v -> new DatePickerDialog(getActivity(), date1, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show());

        registerReceivers();

        return view;
    }
	
    /**
     * Resets every period chip to its plain look and then highlights the clicked one. The
     * custom-range pickers are visible only while the period chip is selected.
     */
    private void checkPeriodButtons(TextView clickedButton) {
        for (TextView button : periodButtons) {
            button.setBackground(null);
            button.setTextColor(getContext().getResources().getColor(R.color.secondaryTextColor));
        }
        clickedButton.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
        clickedButton.setBackgroundResource(R.drawable.som_pay_chip_yellow);
        
        if (clickedButton == showPeriod) {
            periodDatePickers.setVisibility(View.VISIBLE);
        } else {
            periodDatePickers.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list, totals and empty message until the response arrives, and clears
     * everythingLoaded so paging can work again for the new range.
     */
    private void loadHistory() {
        if (from.isEmpty() || to.isEmpty()) {
            Toast.makeText(getContext(), R.string.enter_date, Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        paymentTotalsView.setVisibility(View.GONE);
        emtyResult.setVisibility(View.GONE);
        everythingLoaded = false;
        getHistory();
    }
	
    /**
     * Expects the caller to have already advanced offset. isLoading is set before the request, and
     * every outcome path resets it.
     */
    private void loadMore() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        paymentMethod = CacheHelper.getActivePaymentMethod(getContext());

        // With no account selected, errorLoadMore rolls offset back exactly as a network failure
        // would.
        if (paymentMethod.getType() != AccountType.NONE) {
            mCompositeDisposable.add(App.getWalletAPI(getContext())
                    .getHistoryFormDateCB(from, to, offset, LIMIT, false, false, true)
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(this::responseLoadMore, this::errorLoadMore));
        } else {
            errorLoadMore(new Exception());
        }
    }
	
    /**
     * Clearing first disposes of any pending page request, so rows from an earlier range can't be
     * mixed into the new list. The first page always starts at offset 0.
     */
    private void getHistory() {
        mCompositeDisposable.clear();
        isLoading = false;
        offset = 0;
        progressBar.setVisibility(View.VISIBLE);
        paymentMethod = CacheHelper.getActivePaymentMethod(getContext());

        if (paymentMethod.getType() != AccountType.NONE) {
            mCompositeDisposable.add(App.getWalletAPI(getContext())
                    .getHistoryFormDateCB(from, to, offset, LIMIT, false, false, true)
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(this::responseGetHistoryFromDate, this::errorGetHistoryFromDate));
        } else {
            errorGetHistoryFromDate(new Exception());
        }
    }
	
    /**
     * Replaces the adapter contents rather than appending to them, and shows either the list with
     * totals or the empty message.
     */
    private void responseGetHistoryFromDate(Response<ResponseModel<List<HistoryInfo>>> response) {
        progressBar.setVisibility(View.GONE);

        if (response.body() != null) {
            if (response.body().getStatus() == ServerStatus.SUCCESS) {
                payHistoryTxt.setVisibility(View.GONE);
                List<HistoryInfo> data = response.body().getData();
                // Counted before filtering, because the end-of-list check below has to use the
                // server's page size.
                int serverCount = data.size();
                // Narrows the page using the server value of the active payment method's type;
                // only the narrowed list is shown and totalled.
                data = ServicesUtil.INSTANCE.checkProvider(data, paymentMethod.getType().getServer());
				
                if (data.size()==0) {
                    emtyResult.setVisibility(View.VISIBLE);
                    paymentTotalsView.setVisibility(View.GONE);
                    recyclerView.setVisibility((View.GONE));
                } else {
                    emtyResult.setVisibility(View.GONE);
                    paymentTotalsView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setHistoryItems(data);
                    adapter.notifyDataSetChanged();

                    // The total covers only this first page; pages appended later by
                    // responseLoadMore do not update it.
                    BigDecimal amount = BigDecimal.ZERO;
                    for (HistoryInfo item : data) {
                        // Amount and commission are added as decimals, since their double sum can
                        // already be off, e.g. 10.7 + 0.35 gives 11.049999999999999.
                        amount = amount.add(BigDecimal.valueOf(item.getAmount())).add(BigDecimal.valueOf(item.getCommission()));
                    }
                    // Decimal sum of the amounts, e.g. 150.0 + 75.5 gives "225.5".
                    String total = amount.toPlainString();
                    int totalCount = data.size();
                    if (total != null) {
                        // Chooses the one, few or many plural form for the item count; the pattern
                        // takes the count first and then the sum, e.g. 2 items totalling "225.5".
                        String pattern = TextUtil.getQuantityString(getActivity(),
                                R.string.one_operation_with_sum,
                                R.string.few_operations_with_sum,
                                R.string.many_operations_with_sum,
                                data.size());
                        paymentTotalsText.setText(String.format(pattern, totalCount, total));
                    }
                }

                // Compares the server page size, so a page shortened by filtering does not end paging.
                if (serverCount < LIMIT) {
                    everythingLoaded = true;
                }
            } else {
                // A non-success status shows the server's message, and the current list and paging
                // flags stay as they were.
                Toast.makeText(getActivity(), response.body().getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // A missing body leaves the list hidden, since loadHistory hid it before the request.
            Toast.makeText(getActivity(), R.string.choose_period,
                    Toast.LENGTH_LONG).show();
        }
    }
	
    /**
     * Appends to the existing list instead of replacing it; totals are left untouched.
     */
    private void responseLoadMore(Response<ResponseModel<List<HistoryInfo>>> response) {
        isLoading = false;
        progressBar.setVisibility(View.GONE);

        if (response.body() != null) {
            if (response.body().getStatus() == ServerStatus.SUCCESS) {
                List<HistoryInfo> data = response.body().getData();
                int serverCount = data.size();
                data = ServicesUtil.INSTANCE.checkProvider(data, paymentMethod.getType().getServer());
                adapter.addHistoryItems(data);
                adapter.notifyDataSetChanged();

                // For example, at offset 20 a reply of 12 rows adds rows 20 through 31 and stops
                // any further paging.
                if (serverCount < LIMIT) {
                    everythingLoaded = true;
                }
            } else {
                // Rolled back so that the next bottom-reach asks for this same page again.
                offset -= LIMIT;
                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            offset -= LIMIT;
            Toast.makeText(getActivity(), R.string.choose_period, Toast.LENGTH_LONG).show();
        }
    }
	
    /**
     * Needs no offset rollback, because getHistory set it to 0 and paging has not begun; the list
     * stays hidden.
     */
    private void errorGetHistoryFromDate(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), R.string.intertnet_problem, Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }
	
    /**
     * For example, a failure at offset 40 sets it back to 20, so the next bottom-reach requests 40
     * again.
     */
    private void errorLoadMore(Throwable throwable) {
        isLoading = false;
        offset -= LIMIT;
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), R.string.intertnet_problem, Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    /**
     * Removes the receiver that onCreateView registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }
	
    /**
     * Clearing disposes of a pending loadMore before its callback can run, so its isLoading reset
     * and offset rollback have to happen here instead.
     */
    @Override
    public void onStop() {
        super.onStop();
        mCompositeDisposable.clear();
        if (isLoading) {
            isLoading = false;
            offset -= LIMIT;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is; the result is also reused to
     * build the from and to strings.
     */
    private String updateLabel() {
        String myFormat = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        return sdf.format(myCalendar.getTime());
    }

    /**
     * The item travels through a static GlobalContext field, not through Intent extras.
     */
    @Override
    public void onHistoryItemClick(HistoryInfo hi) {
        GlobalContext.historyInfoToShow = hi;
        startActivity(new Intent(getActivity(), HistoryInfoActivity.class));
    }

    /**
     * Any exception from the service lookup or the launch ends in the same service-not-found
     * toast; the amount is narrowed to float for the launcher.
     */
    @Override
    public void onHistoryItemRepay(HistoryInfo hi) {
        try {
            Service service = ServicesUtil.INSTANCE.getServiceByName(hi.getServiceName());
            new PaymentLauncher("History").launch(
                getContext(),
                service,
                hi.getDestination(),
                (float) hi.getAmount()
            );
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.service_not_found), Toast.LENGTH_SHORT).show();
        }
    }
        	
    private void registerReceivers() {
        // Account changes arrive as a broadcast with this action string, and each one triggers
        // refreshAll.
        getContext().registerReceiver(accountChangedReceiver, new IntentFilter("balance.kg.account_changed_event"));
    }

    private void unregisterReceivers() {
        getContext().unregisterReceiver(accountChangedReceiver);
    }

    /**
     * Created with the fragment, so the same instance is used for both registering and
     * unregistering.
     */
    BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAll();
        }
    };

    /**
     * Clears the shown history after an account change and resets from, to, offset and the paging
     * flags.
     */
    private void refreshAll() {
        // Unlike checkPeriodButtons, this highlights no chip and leaves the date pickers'
        // visibility as it was.
        for (TextView button : periodButtons) {
            button.setBackground(null);
            button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.secondaryTextColor, null));
        }
        // Stops a response for the previous account from filling the list after the reset.
        mCompositeDisposable.clear();
        progressBar.setVisibility(View.GONE);
        from = "";
        to = "";
        offset = 0;
        isLoading = false;
        everythingLoaded = false;
        editFrom.setText("");
        editTo.setText("");
        recyclerView.setVisibility(View.GONE);
        // Shows the initial prompt again in place of the list.
        payHistoryTxt.setVisibility(View.VISIBLE);
        emtyResult.setVisibility(View.GONE);
        adapter.setHistoryItems(new ArrayList<HistoryInfo>());
        adapter.notifyDataSetChanged();
        paymentTotalsView.setVisibility(View.GONE);
    }
}
