/*
 * Shows incoming payments for the active account over a chosen date range. The day, week and month
 * chips set the shared from and to strings and load at once; the period chip clears them and
 * reveals two read-only date fields whose pickers fill them, after which the show button loads.
 * loadHistory refuses to run until both strings are non-empty, then getHistory requests the
 * payments and responseHistory filters them by the account's server type and fills a fresh adapter
 * and the totals line. An account-change broadcast triggers refreshAll, which cancels a pending
 * request and resets the range and the screen to the empty placeholder.
 */
package ru.solvanor.beeline_wallet.tabfragments;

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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.adapters.HistoryAdapter;
import ru.solvanor.beeline_wallet.adapters.IncomingHistoryAdapter;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.HistoryResponse;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener;
import ru.solvanor.beeline_wallet.utils.DateUtil;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;
import ru.solvanor.beeline_wallet.utils.TextUtil;

public class TabHistoryIncoming extends Fragment implements OnHistoryItemClickListener {

    /**
     * Shown only when a successful response leaves no payments after filtering.
     */
    private TextView emtyResult;
    /**
     * Created in onCreateView and cleared in onStop and refreshAll, which cancels an in-flight
     * history request.
     */
    private CompositeDisposable mCompositeDisposable;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EditText editFrom;
    private EditText editTo;
    /**
     * Shared by both date pickers and changed by each pick, so the next picker of either kind
     * opens at the date picked last, or at today before any pick.
     */
    private Calendar myCalendar;
    /**
     * Re-read on every request in getHistory; responseHistory filters with the value that was read
     * when the request started.
     */
    private PaymentMethod paymentMethod;
    private View periodDatePickers;
    private TextView showDay;
    private TextView showWeek;
    private TextView showMonth;
    private TextView showPeriod;
    private List<TextView> periodButtons;
    private View paymentTotalsView;
    private TextView paymentTotalsText;
    /**
     * Placeholder shown until the first successful response hides it; refreshAll shows it again.
     */
    private View cashHistoryEmptyBlock;
    /**
     * Together with from, the range sent to the server as date-time strings; an empty string means
     * unset and blocks loadHistory.
     */
    private String to;
    private String from;

    /**
     * Empty strings rather than null, so the isEmpty checks in loadHistory work before any period
     * is chosen.
     */
    public TabHistoryIncoming() {
        to = "";
        from = "";
        periodButtons = new ArrayList<>();
    }

    /**
     * Registered in onCreateView for the balance.kg.account_changed_event action and unregistered
     * in onDestroy.
     */
    BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAll();
        }
    };

    /**
     * Resets every chip to the secondary text colour with no background, then highlights only the
     * tapped one; the date fields are visible only while the period chip is selected.
     */
    private void checkPeriodButtons(TextView currentButton) {
        for (TextView button : periodButtons) {
            button.setBackground(null);
            button.setTextColor(getContext().getResources().getColor(R.color.secondaryTextColor));
        }

        currentButton.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
        currentButton.setBackgroundResource(R.drawable.som_pay_chip_yellow);

        if (currentButton == showPeriod) {
            periodDatePickers.setVisibility(View.VISIBLE);
        } else {
            periodDatePickers.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner and shows the internet-problem toast; getHistory also calls it with a
     * plain Exception when no account is active, so that case shows the same toast.
     */
    private void errorHistory(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), R.string.intertnet_problem, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the spinner and requests only when the active payment method has a type other than
     * NONE.
     */
    private void getHistory() {
        progressBar.setVisibility(View.VISIBLE);

        paymentMethod = CacheHelper.getActivePaymentMethod(getContext());

        if (paymentMethod.getType() != AccountType.NONE) {
            // Added to mCompositeDisposable so onStop and refreshAll can cancel it before its
            // result reaches the views.
            mCompositeDisposable.add(App.getWalletAPI(getContext())
                    .getIncomingPayments(from, to, 0, 99)
                    .compose(new ObserveOnMainThread<Response<ResponseModel<HistoryResponse>>>())
                    .subscribe(
                            response -> responseHistory(response),
                            error -> errorHistory(error)
                    )
            );
        } else {
            errorHistory(new Exception());
        }
    }

    public static TabHistoryIncoming getInstance() {
        Bundle args = new Bundle();

        TabHistoryIncoming fragment = new TabHistoryIncoming();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Checks the range first: right after tapping the period chip both strings are empty, so
     * pressing show before picking both dates only shows the enter_date toast. Otherwise the old
     * results are hidden before the request starts.
     */
    private void loadHistory() {
        if (from.isEmpty() || to.isEmpty()) {
            Toast.makeText(getContext(), R.string.enter_date, Toast.LENGTH_LONG).show();
        } else {
            progressBar.setVisibility(View.VISIBLE);

            recyclerView.setVisibility(View.GONE);
            paymentTotalsView.setVisibility(View.GONE);
            emtyResult.setVisibility(View.GONE);

            getHistory();
        }
    }

    /**
     * Clears the period (from, to and both text fields) and drops a pending request, so a new
     * period is picked after an account change.
     */
    private void refreshAll() {
        // Unlike checkPeriodButtons, this leaves every chip unselected, and it does not change the
        // date fields' visibility.
        for (TextView button : periodButtons) {
            button.setBackground(null);
            button.setTextColor(getContext().getResources().getColor(R.color.secondaryTextColor));
        }

        mCompositeDisposable.clear();
        progressBar.setVisibility(View.GONE);
        from = "";
        to = "";
        editFrom.setText("");
        editTo.setText("");

        recyclerView.setVisibility(View.GONE);
        paymentTotalsView.setVisibility(View.GONE);
        cashHistoryEmptyBlock.setVisibility(View.VISIBLE);
        emtyResult.setVisibility(View.GONE);
    }

    private void registerReceivers() {
        getContext().registerReceiver(accountChangedReceiver, new IntentFilter("balance.kg.account_changed_event"));
    }

    /**
     * Three outcomes: a null body gives the service-problem toast, a non-success status shows the
     * server's message, and success fills the list. Since loadHistory hid the old results, the two
     * failure paths leave no results on screen.
     */
    private void responseHistory(Response<ResponseModel<HistoryResponse>> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == ServerStatus.SUCCESS) {
                cashHistoryEmptyBlock.setVisibility(View.GONE);

                // The list is filtered for the current account's server type. The emptiness check
                // below uses the filtered list.
                List<HistoryInfo> payments =
                        ServicesUtil.INSTANCE.checkProvider(response.body().getData().getOrders(), paymentMethod.getType().getServer());

                if (payments.size() == 0) {
                    emtyResult.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    paymentTotalsView.setVisibility(View.GONE);
                } else {
                    emtyResult.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new layout manager and adapter are set on every successful response, so
                    // the list shows only these payments and never appends to earlier ones.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                    HistoryAdapter adapter = new IncomingHistoryAdapter(this);

                    recyclerView.setAdapter(adapter);
                    recyclerView.setNestedScrollingEnabled(false);

                    String sumOperation = response.body().getData().getSum();

                    adapter.addHistoryItems(payments);

                    // The totals line appears only when the server returns a sum; otherwise it
                    // stays hidden as loadHistory left it. The payment count picks the one, few or
                    // many string, and with 3 payments and sum "150" the chosen format receives 3
                    // and "150".
                    if (sumOperation != null) {
                        paymentTotalsView.setVisibility(View.VISIBLE);

                        String textFormat = TextUtil.getQuantityString(
                                getActivity(),
                                R.string.one_operation_with_sum,
                                R.string.few_operations_with_sum,
                                R.string.many_operations_with_sum,
                                payments.size()
                        );

                        paymentTotalsText.setText(String.format(textFormat, payments.size(), sumOperation));
                    }
                }
            } else {
                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.service_problem, Toast.LENGTH_LONG).show();
        }

        // The spinner is hidden on every path of a received response. errorHistory hides it as
        // well.
        progressBar.setVisibility(View.GONE);
    }

    private void unregisterReceivers() {
        getContext().unregisterReceiver(accountChangedReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_history_incoming, container, false);

        // Read here as well so the field holds the active account before any request is made.
        paymentMethod = CacheHelper.getActivePaymentMethod(getContext());

        showDay = view.findViewById(R.id.paymentHistoryDay);
        showWeek = view.findViewById(R.id.paymentHistoryWeek);
        showMonth = view.findViewById(R.id.paymentHistoryMonth);
        showPeriod = view.findViewById(R.id.paymentHistoryPeriod);
        periodDatePickers = view.findViewById(R.id.periodDatePickers);

        // onCreateView refills a list made in the constructor with the chips of the current view.
        periodButtons.clear();
        periodButtons.add(showDay);
        periodButtons.add(showWeek);
        periodButtons.add(showMonth);
        periodButtons.add(showPeriod);

        paymentTotalsView = view.findViewById(R.id.incomeHistoryTotals);
        paymentTotalsText = view.findViewById(R.id.incomeHistoryTotalsText);

        // A fresh container per created view, so a container cleared earlier is not reused.
        mCompositeDisposable = new CompositeDisposable();

        emtyResult = view.findViewById(R.id.cashHistoryEmptyResultTxt);
        recyclerView = view.findViewById(R.id.listCashingHistory);
        progressBar = view.findViewById(R.id.progressBarCashingHistory);
        editFrom = view.findViewById(R.id.cashingHistoryEnterFrom);
        editTo = view.findViewById(R.id.cashingHistoryEnterTo);
        Button button = view.findViewById(R.id.showButton);
        cashHistoryEmptyBlock = view.findViewById(R.id.cashHistoryEmptyBlock);

        // Not focusable, so the fields can't be typed into; clicks open the date pickers instead,
        // and from and to come only from the pickers or the chips.
        editFrom.setFocusable(false);
        editTo.setFocusable(false);
        myCalendar = Calendar.getInstance();

        button.setOnClickListener(v -> loadHistory());
        showDay.setOnClickListener(v -> {
            TextView textView = (TextView) v;

            checkPeriodButtons(textView);

            // The day chip sets the range from yesterday to now, both formatted with formatLong,
            // and loads at once; the week and month chips below work the same with their own start
            // dates.
            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.yesterday());
            to = DateUtil.INSTANCE.formatLong(new Date());

            loadHistory();
        });
        showWeek.setOnClickListener(v -> {
            TextView textView = (TextView) v;

            checkPeriodButtons(textView);

            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.lastWeeks());
            to = DateUtil.INSTANCE.formatLong(new Date());

            loadHistory();
        });
        showMonth.setOnClickListener(v -> {
            TextView textView = (TextView) v;

            checkPeriodButtons(textView);

            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.lastMonth());
            to = DateUtil.INSTANCE.formatLong(new Date());

            loadHistory();
        });
        showPeriod.setOnClickListener(v -> {
            TextView textView = (TextView) v;

            checkPeriodButtons(textView);
            // The period chip only clears the range and loads nothing; the user must pick both
            // dates and press the show button.
            from = "";
            to = "";
            editFrom.setText("");
            editTo.setText("");
        });

        // monthOfYear is zero-based like Calendar.MONTH, so it is set directly; the range start
        // gets " 00:00:00" so the whole first day is included.
        DatePickerDialog.OnDateSetListener dateFrom = (view1, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            editFrom.setText(DateUtil.INSTANCE.formatDate(myCalendar));
            from = DateUtil.INSTANCE.formatDate(myCalendar) + " 00:00:00";
        };

        // The range end gets " 23:59:59", so the whole last picked day is included.
        DatePickerDialog.OnDateSetListener dateTo = (view2, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            editTo.setText(DateUtil.INSTANCE.formatDate(myCalendar));
            to = DateUtil.INSTANCE.formatDate(myCalendar) + " 23:59:59";
        };

        // The picker opens at myCalendar's current date, today or the last date picked in either
        // field.
        editFrom.setOnClickListener(v -> new DatePickerDialog(getActivity(), dateFrom,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        );

        editTo.setOnClickListener(v -> new DatePickerDialog(getActivity(), dateTo,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        );

        registerReceivers();

        return view;
    }

    /**
     * Pairs with registerReceivers in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceivers();
    }

    /**
     * Cancels any pending request and hides the spinner; already shown results stay. The class
     * reloads nothing when it starts again, so a cancelled request is repeated only when the user
     * picks a period or presses show.
     */
    @Override
    public void onStop() {
        super.onStop();

        mCompositeDisposable.clear();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The adapter is given this fragment as its listener, and item taps and repay taps do nothing
     * here.
     */
    @Override
    public void onHistoryItemClick(HistoryInfo info) {

    }

    @Override
    public void onHistoryItemRepay(HistoryInfo info) {

    }
}
