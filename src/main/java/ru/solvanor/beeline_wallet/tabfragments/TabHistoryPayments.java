/*
 * Shows the active account's payment history for a chosen period, one page of up to LIMIT records
 * at a time. The day, week and month chips fill the from/to bounds with a ready range and load it
 * at once. The custom-period chip clears the bounds and waits for both date pickers and the show
 * button. Every load goes through loadHistory and getHistory, which resets paging and replaces the
 * list. Reaching the list bottom advances offset and calls loadMore, which appends, while failures
 * move offset back. An account-change broadcast cancels requests and clears the range, list and
 * totals through refreshAll.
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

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
import ru.solvanor.beeline_wallet.entities.HistoryResponse;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher;
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener;
import ru.solvanor.beeline_wallet.utils.DateUtil;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;
import ru.solvanor.beeline_wallet.utils.TextUtil;

public class TabHistoryPayments extends Fragment implements OnHistoryItemClickListener {
            /**
             * Page size for every request. The offset grows by this amount for each extra page,
             * and a raw page shorter than it ends paging.
             */
            final private int LIMIT = 20;
            private LinearLayoutManager layoutManager;
            /**
             * periodDatePickers holds both date fields and is visible only while the custom-period
             * chip is selected; paymentTotalsView wraps the totals text.
             */
            private View periodDatePickers, paymentTotalsView; // Container
            private TextView showDay, showWeek, showPeriod, showMonth, paymentTotalsText, emtyResult;
            private EditText editFrom, editTo;
            private ProgressBar progressBar;
            /**
             * Empty means the bound is not set, and loadHistory refuses to load while either bound
             * is empty. Chips fill both through DateUtil.formatLong, and the pickers fill them as
             * a dd.MM.yyyy label plus a time of day.
             */
            private String to = "", from = "";
            private TextView payHistoryTxt;
            private HistoryAdapter adapter;
            /**
             * Index of the first record of the last requested page: 0 for the first page, then 20,
             * 40 and so on.
             */
            private int offset = 0;
            /**
             * isLoading stops a second page request while one is running, and only loadMore sets
             * it to true. everythingLoaded blocks further pages once a short page arrives, until
             * loadHistory clears it.
             */
            private boolean isLoading = false, everythingLoaded = false;
            /**
             * All four chips, styled together by checkPeriodButtons so that only one looks
             * selected.
             */
            private List<TextView> periodButtons = new ArrayList<>();
            /**
             * Both date pickers share this calendar, so either dialog opens on the last date
             * picked in either field.
             */
            private Calendar myCalendar;
            private RecyclerView recyclerView;
            /**
             * Re-read from the cache before each request. Its account type's server value filters
             * the returned records.
             */
            private PaymentMethod paymentMethod;
            /**
             * Holds the running history request. It is cleared by a new first-page load, by an
             * account change and by onStop.
             */
            private CompositeDisposable mCompositeDisposable;

            public TabHistoryPayments() {
            }

            public static TabHistoryPayments getInstance() {
                    // The arguments bundle is empty; the fragment reads nothing from it.
                    Bundle args = new Bundle();

                    TabHistoryPayments fragment = new TabHistoryPayments();
                    fragment.setArguments(args);
                    return fragment;
                }

            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
                    View view = inflater.inflate(R.layout.tab_history_payments, container, false);

                    // A fresh container is made for each view, so requests from an earlier view do
                    // not share it.
                    mCompositeDisposable = new CompositeDisposable();
                    paymentMethod = CacheHelper.getActivePaymentMethod(getContext());

                    showDay = view.findViewById(R.id.paymentHistoryDay);
                    showWeek = view.findViewById(R.id.paymentHistoryWeek);
                    showMonth = view.findViewById(R.id.paymentHistoryMonth);
                    showPeriod = view.findViewById(R.id.paymentHistoryPeriod);
                    periodDatePickers = view.findViewById(R.id.periodDatePickers);

                    // The list is a field that outlives the view, so it is emptied first to avoid
                    // holding chips from an earlier view.
                    periodButtons.clear();
                    periodButtons.add(showDay);
                    periodButtons.add(showWeek);
                    periodButtons.add(showMonth);
                    periodButtons.add(showPeriod);

                    paymentTotalsView = view.findViewById(R.id.paymentsHistoryTotals);
                    paymentTotalsText = view.findViewById(R.id.paymentsHistoryTotalsText);
                    emtyResult = view.findViewById(R.id.payHistoryEmptyResultTxt);

                    recyclerView = view.findViewById(R.id.listPaymentsHistory);
                    layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setNestedScrollingEnabled(false);

                    adapter = new HistoryAdapter(this);
                    adapter.setRepayAvailable(true);
                    recyclerView.setAdapter(adapter);
                    // The offset moves before the request. Example: after the first page offset is
                    // 0, so reaching the bottom sets it to 20 and asks for records 20 to 39. On
                    // failure the error or response handler moves it back to 0.
                    adapter.setOnReachBottomListener(() -> {
                            if (!isLoading && !everythingLoaded) {
                                    offset += LIMIT;
                                    loadMore();
                                }
                        });

                    progressBar = view.findViewById(R.id.progressBarPaymentsHistory);
                    editFrom = view.findViewById(R.id.paymentHistoryEnterFrom);
                    editTo = view.findViewById(R.id.paymentHistoryEnterTo);
                    Button showRequisites = view.findViewById(R.id.showButton);

                    // The fields take no typing; their text comes only from the date pickers or is
                    // cleared.
                    editFrom.setFocusable(false);
                    editTo.setFocusable(false);

                    payHistoryTxt = view.findViewById(R.id.payHistoryEmptyTxt);

                    myCalendar = Calendar.getInstance();

                    // Reloads with whatever bounds are currently set, whichever way they were
                    // chosen.
                    showRequisites.setOnClickListener(v -> loadHistory());
                    showDay.setOnClickListener(v -> {
                            checkPeriodButtons((TextView) v);
                            // The range runs from DateUtil's yesterday value to the current time,
                            // both in formatLong's format.
                            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.yesterday());
                            to = DateUtil.INSTANCE.formatLong(new Date());
                            loadHistory();
                        });
                    showWeek.setOnClickListener(v -> {
                            checkPeriodButtons((TextView) v);
                            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.lastWeeks());
                            to = DateUtil.INSTANCE.formatLong(new Date());
                            loadHistory();
                        });
                    showMonth.setOnClickListener(v -> {
                            checkPeriodButtons((TextView) v);
                            from = DateUtil.INSTANCE.formatLong(DateUtil.INSTANCE.lastMonth());
                            to = DateUtil.INSTANCE.formatLong(new Date());
                            loadHistory();
                        });
                    // The custom-period chip clears the bounds and both fields but does not load.
                    // The user must pick both dates and press show.
                    showPeriod.setOnClickListener(v -> {
                            checkPeriodButtons((TextView) v);
                            from = "";
                            to = "";
                            editFrom.setText("");
                            editTo.setText("");
                        });
                    editFrom.setOnClickListener(v -> {
                            // Both time parts use updateLabel, which formats the calendar just set
                            // here.
                            DatePickerDialog.OnDateSetListener date = (datePicker, year, month, day) -> {
                                    myCalendar.set(Calendar.YEAR, year);
                                    myCalendar.set(Calendar.MONTH, month);
                                    myCalendar.set(Calendar.DAY_OF_MONTH, day);
                                    editFrom.setText(updateLabel());

                                    // The start bound is the picked day at midnight.
                                    from = updateLabel() + " 00:00:00";
                                };
                            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                                    date,
                                    myCalendar.get(Calendar.YEAR),
                                    myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.show();
                        });
                    editTo.setOnClickListener(v -> {
                            DatePickerDialog.OnDateSetListener date = (datePicker, year, month, day) -> {
                                    myCalendar.set(Calendar.YEAR, year);
                                    myCalendar.set(Calendar.MONTH, month);
                                    myCalendar.set(Calendar.DAY_OF_MONTH, day);
                                    editTo.setText(updateLabel());

                                    // The end bound is the last second of the picked day, so the
                                    // picked day is fully inside the range.
                                    to = updateLabel() + " 23:59:59";
                                };
                            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                                    date,
                                    myCalendar.get(Calendar.YEAR),
                                    myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.show();
                        });
                    // Registered on each view creation and unregistered in onDestroy.
                    registerReceivers();
                    return view;
                }

            /**
             * Resets every chip to no background and secondary text colour, then marks the tapped
             * one. The date-picker row is shown only for the custom-period chip.
             */
            private void checkPeriodButtons(TextView view) {
                    for (TextView button : periodButtons) {
                            button.setBackground(null);
                            button.setTextColor(getContext().getResources().getColor(R.color.secondaryTextColor));
                        }
                    view.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
                    view.setBackgroundResource(R.drawable.som_pay_chip_yellow);

                    if (view == showPeriod) {
                            periodDatePickers.setVisibility(View.VISIBLE);
                        } else {
                            periodDatePickers.setVisibility(View.GONE);
                        }
                }

            /**
             * Both bounds are required. The list, totals and empty message are hidden until the
             * response decides which to show, and everythingLoaded is cleared so paging can start
             * again.
             */
            private void loadHistory() {
                    if (!from.isEmpty() && !to.isEmpty()) {
                            progressBar.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            paymentTotalsView.setVisibility(View.GONE);
                            emtyResult.setVisibility(View.GONE);
                            everythingLoaded = false;

                            getHistory();
                        } else {
                            Toast.makeText(getContext(),
                                    R.string.enter_date,
                                    Toast.LENGTH_LONG).show();
                        }
                }

            /**
             * Asks for the page at the current offset and appends it through responseLoadMore.
             * With no active account the error path runs at once, which moves offset back and
             * shows the network toast.
             */
            private void loadMore() {
                    isLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    paymentMethod = CacheHelper.getActivePaymentMethod(getContext());

                    if (paymentMethod.getType() != AccountType.NONE) {
                            // The flags are passed unchanged on every request. The result passes
                            // through ObserveOnMainThread before subscribing, since both handlers
                            // update views.
                            mCompositeDisposable.add(App.getWalletAPI(getContext())
                              .getHistoryFormDate(from, to, offset,
                                LIMIT, false, false, true)
                              .compose(new ObserveOnMainThread<>())
                              .subscribe(response -> responseLoadMore(response),
                                error -> errorLoadMore(error)));
                        } else {
                            errorLoadMore(new Exception());
                        }
                }

            /**
             * Starts from the first page. Clearing the container cancels a page request still
             * running, so its late result cannot append to the new list. isLoading is reset
             * because that request's handler will not run.
             */
            private void getHistory() {
                    offset = 0;
                    mCompositeDisposable.clear();
                    isLoading = false;

                    progressBar.setVisibility(View.VISIBLE);
                    paymentMethod = CacheHelper.getActivePaymentMethod(getContext());

                    // With no active account the first-page error path runs at once: the network
                    // toast appears and the views stay hidden as loadHistory left them.
                    if (paymentMethod.getType() != AccountType.NONE) {
                            mCompositeDisposable.add(App.getWalletAPI(getContext())
                              .getHistoryFormDate(from, to, offset,
                                LIMIT, false, false, true)
                              .compose(new ObserveOnMainThread<>())
                              .subscribe(response -> responseGetHistoryFromDate(response),
                                error -> errorGetHistoryFromDate(error)));
                        } else {
                            errorGetHistoryFromDate(new Exception());
                        }
                }

            /**
             * Appends one page to the adapter's items. When the page fails, offset goes back one
             * step so the next bottom reach asks for the same page again.
             */
            private void responseLoadMore(Response<ResponseModel<HistoryResponse>> response) {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);

                    if (response.body() != null) {
                            if (response.body()
                              .getStatus() == ServerStatus.SUCCESS) {
                                    List<HistoryInfo> items = response.body()
                                      .getData()
                                      .getOrders();
                                    int pageSize = items.size();
                                    // Filtering uses the payment method read just before this
                                    // request.
                                    items = ServicesUtil.INSTANCE.checkProvider(items, paymentMethod.getType().getServer());

                                    adapter.addHistoryItems(items);
                                    adapter.notifyDataSetChanged();

                                    // A page shorter than LIMIT is treated as the last page. The
                                    // size checked is the raw server list, not the list after
                                    // provider filtering.
                                    if (pageSize < LIMIT) {
                                            everythingLoaded = true;
                                        }
                                } else {
                                    // Non-success status: the server's message is shown and the
                                    // page is treated as not loaded.
                                    offset -= LIMIT;
                                    Toast.makeText(getActivity(),
                                            response.body()
                                              .getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                        } else {
                            // Null body: the page is treated as not loaded and the choose-period
                            // text is shown.
                            offset -= LIMIT;
                            Toast.makeText(getActivity(),
                                    R.string.choose_period,
                                    Toast.LENGTH_LONG).show();
                        }
                }

            /**
             * Replaces the adapter's items with the first page and sets up the empty message or
             * the totals. isLoading is left alone because getHistory never sets it.
             */
            private void responseGetHistoryFromDate(Response<ResponseModel<HistoryResponse>> response) {
                    progressBar.setVisibility(View.GONE);

                    if (response.body() != null) {
                            if (response.body()
                              .getStatus() == ServerStatus.SUCCESS) {
                                    payHistoryTxt.setVisibility(View.GONE);
                                    List<HistoryInfo> items = response.body()
                                      .getData()
                                      .getOrders();
                                    // The raw size is kept before filtering for the last-page
                                    // check below.
                                    int pageSize = items.size();
                                    items = ServicesUtil.INSTANCE.checkProvider(items, paymentMethod.getType().getServer());

                                    // Emptiness is judged after provider filtering, so a page
                                    // whose records are all filtered out shows the empty message.
                                    if (items.size() == 0) {
                                            emtyResult.setVisibility(View.VISIBLE);
                                            paymentTotalsView.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.GONE);
                                        } else {
                                            emtyResult.setVisibility(View.GONE);
                                            paymentTotalsView.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            adapter.setHistoryItems(items);
                                            adapter.notifyDataSetChanged();

                                            // Both values describe the whole queried range as the
                                            // server reports it, not the filtered page.
                                            String totalSum = response.body().getData().getSum();
                                            int count = response.body().getData().getCount();

                                            // The totals text is only updated when the server
                                            // sends a sum. Otherwise the totals view is hidden.
                                            if (totalSum != null) {
                                                    // The plural form is chosen from the server's count.
                                                    // The formatted text is then filled with the
                                                    // server's count and sum, in that order, for its two
                                                    // placeholders.
                                                    String text = TextUtil.getQuantityString(getActivity(),
                                                      R.string.one_operation_with_sum,
                                                      R.string.few_operations_with_sum,
                                                      R.string.many_operations_with_sum,
                                                      count);
                                                    paymentTotalsText.setText(String.format(text, count, totalSum));
                                                } else {
                                                    paymentTotalsView.setVisibility(View.GONE);
                                                }
                                        }
                                    // Example: 7 records come back, 7 < 20, so later bottom
                                    // reaches request nothing more.
                                    if (pageSize < LIMIT) {
                                            everythingLoaded = true;
                                        }
                                } else {
                                    // On failure the list, totals and empty message stay hidden as
                                    // loadHistory left them, and only the message is shown.
                                    Toast.makeText(getActivity(),
                                            response.body()
                                              .getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.choose_period,
                                    Toast.LENGTH_LONG).show();
                        }
                }

            /**
             * Any failure of a page request, including the no-account case, moves offset back one
             * step, for example from 40 to 20.
             */
            private void errorLoadMore(Throwable throwable) {
                    isLoading = false;
                    offset -= LIMIT;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(),
                            R.string.intertnet_problem,
                            Toast.LENGTH_LONG).show();
                    throwable.printStackTrace();
                }

            /**
             * The offset is still 0 from getHistory, so nothing needs rolling back; the views stay
             * hidden as loadHistory left them.
             */
            private void errorGetHistoryFromDate(Throwable error) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(),
                            R.string.intertnet_problem,
                            Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }

            /**
             * Formats the shared calendar as day.month.year. Locale.US keeps the digits ASCII
             * whatever the device locale is.
             */
            private String updateLabel() {
                    String myFormat = "dd.MM.yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    return sdf.format(myCalendar.getTime());
                }

            private void registerReceivers() {
                    // The receiver listens for this action string on the fragment's context.
                    getContext().registerReceiver(accountChangedReceiver, new IntentFilter("balance.kg.account_changed_event"));
                }

            private void unregisterReceivers() {
                    getContext().unregisterReceiver(accountChangedReceiver);
                }

            @Override
            public void onDestroy() {
                    super.onDestroy();
                    // Pairs with the registration made in onCreateView.
                    unregisterReceivers();
                }

            /**
             * Returns the screen to its starting prompt after an account change: requests
             * cancelled, bounds and fields cleared, list emptied and totals hidden. The three
             * chips' text colour is set to primary, while their backgrounds and the date-picker
             * row's visibility are left as they were.
             */
            private void refreshAll() {
                    showDay.setTextColor(ResourcesCompat.getColor(getResources(), R.color.primaryTextColor, null));
                    showWeek.setTextColor(ResourcesCompat.getColor(getResources(), R.color.primaryTextColor, null));
                    showMonth.setTextColor(ResourcesCompat.getColor(getResources(), R.color.primaryTextColor, null));
                    mCompositeDisposable.clear();
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    from = "";
                    to = "";
                    editFrom.setText("");
                    editTo.setText("");

                    // The offset and the last-page flag are reset by the next first-page load.
                    recyclerView.setVisibility(View.GONE);
                    payHistoryTxt.setVisibility(View.VISIBLE);
                    emtyResult.setVisibility(View.GONE);

                    adapter.setHistoryItems(new ArrayList<>());
                    adapter.notifyDataSetChanged();

                    paymentTotalsView.setVisibility(View.GONE);
                }

            /**
             * Any broadcast matching the filter clears the screen; the intent's contents are not
             * read.
             */
            BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                            refreshAll();
                        }
                };

            @Override
            public void onHistoryItemClick(HistoryInfo historyInfoToShow) {
                    // The item is handed over through a static field, not an intent extra.
                    GlobalContext.historyInfoToShow = historyInfoToShow;

                    startActivity(new Intent(getActivity(), HistoryInfoActivity.class));
                }

            @Override
            public void onHistoryItemRepay(HistoryInfo historyInfo) {
                    // Finds the service by the record's name and starts a new payment to the same
                    // destination for the same amount. The amount is narrowed to float. Any
                    // exception thrown on this path, from the lookup or the launch, shows the
                    // service-not-found toast.
                    try {
                            Service service = ServicesUtil.INSTANCE.getServiceByName(historyInfo.getServiceName());
                            PaymentLauncher paymentLauncher = new PaymentLauncher("History");

                            paymentLauncher.launch(getContext(), service, historyInfo.getDestination(), (float) historyInfo.getAmount());
                        } catch (Exception e) {
                            Toast.makeText(getContext(), getString(R.string.service_not_found), Toast.LENGTH_SHORT).show();
                        }
                }

            /**
             * Clearing cancels any running request, so its handler never runs. If it was a page
             * request, offset goes back so the same page is asked for again later. First-page
             * loads never set isLoading, so they leave offset at 0.
             */
            @Override
            public void onStop() {
                    super.onStop();
                    mCompositeDisposable.clear();
                    progressBar.setVisibility(View.GONE);
                    if (isLoading) {
                            isLoading = false;
                            offset -= LIMIT;
                        }
                }
        }
