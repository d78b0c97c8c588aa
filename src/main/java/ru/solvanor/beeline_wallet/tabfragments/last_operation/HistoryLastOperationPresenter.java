/*
 * Loads the latest operations for the active payment method and hands them to a
 * HistoryLastOperationView. There are two parallel flows: regular history and cashback history.
 * Each flow first shows its cached copy and then refreshes it from the wallet API. On a successful
 * response, the orders go through ServicesUtil.checkProvider, are saved back to the matching
 * cache, and are pushed to the view. Every failure path shows one connection-problem message.
 * Pending requests are held in a CompositeDisposable so the owner can drop them with
 * disposeSubscriptions.
 */
package ru.solvanor.beeline_wallet.tabfragments.last_operation;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.api.WalletAPI;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.HistoryResponse;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.utils.DateUtil;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;

public class HistoryLastOperationPresenter {
    private HistoryLastOperationView historyLastOperationView;
    private Context context;
    /**
     * Collects the subscriptions of both request flows so disposeSubscriptions can cancel any that
     * are still pending.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Read again at the start of every load, so the success callbacks filter orders against the
     * method that was active when the request was sent.
     */
    private PaymentMethod paymentMethod;

    public HistoryLastOperationPresenter(Context context, HistoryLastOperationView historyLastOperationView) {
        this.context = context;
        this.paymentMethod = CacheHelper.getActivePaymentMethod(context);
        this.historyLastOperationView = historyLastOperationView;
    }

    /**
     * clear() disposes the pending requests but leaves the container reusable, so later
     * loadHistory or loadHistoryCB calls can still add subscriptions.
     */
    public void disposeSubscriptions() {
        compositeDisposable.clear();
    }

    /**
     * Requests operations from a fixed start timestamp up to tomorrow's date as formatted by
     * DateUtil, so the range reaches past the current day. The response is delivered on the main
     * thread before the view is touched.
     */
    public void loadHistory() {
        paymentMethod=CacheHelper.getActivePaymentMethod(context);
        // Without an active payment method no request is sent, and the view gets the same
        // connection-problem error as a failed call.
        if (paymentMethod.getType()!= AccountType.NONE)
            compositeDisposable.add(App.getWalletAPI(context).getHistory("01.06.2016 00:00:00",
                    DateUtil.INSTANCE.formatLong(
                            DateUtil.INSTANCE.tomorrow()
                    ), 0, 10)
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(response -> HistoryLastOperationPresenter.this.onGetHistoryFirstTimeSuccess(response),
                            e -> HistoryLastOperationPresenter.this.onGetHistoryFirstTimeError(e)));
        else
            onGetHistoryFirstTimeError(new Exception());
    }
    /**
     * Same flow as loadHistory but against the cashback endpoint; success goes to the CB handler,
     * which expects a bare list instead of a HistoryResponse.
     */
    public void loadHistoryCB() {
        paymentMethod=CacheHelper.getActivePaymentMethod(context);
        if (paymentMethod.getType()!= AccountType.NONE)
            compositeDisposable.add(App.getWalletAPI(context).getHistoryCashBack("01.06.2016 00:00:00",
                    DateUtil.INSTANCE.formatLong(
                            DateUtil.INSTANCE.tomorrow()
                    ), 0, 10)
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(response -> HistoryLastOperationPresenter.this.onGetHistoryFirstTimeSuccessCB(response),
                            e -> HistoryLastOperationPresenter.this.onGetHistoryFirstTimeError(e)));
        else
            onGetHistoryFirstTimeError(new Exception());
    }
    /**
     * Shared error sink for both flows and for the no-payment-method case; the view always
     * receives the same localized text, whatever the cause.
     */
    private void onGetHistoryFirstTimeError(Throwable e) {
        e.printStackTrace();
        historyLastOperationView.errorResponse(context.getString(R.string.intertnet_problem));
    }

    /**
     * A response with a null body or a non-2xx code is reported as a connection problem; any cached
     * list stays on screen.
     */
    private void onGetHistoryFirstTimeSuccess(Response<ResponseModel<HistoryResponse>> response) {
        if (response.body() != null && response.isSuccessful()) {
            // A well-formed reply whose status is not SUCCESS shows the server's own message
            // instead of the generic one.
            if (response.body().getStatus() == ServerStatus.SUCCESS) {
                HistoryResponse data = response.body().getData();
                // The filtered list replaces the server list before caching, so the cache and the
                // view both hold the checkProvider result.
                data.setOrders(ServicesUtil.INSTANCE.checkProvider(data.getOrders(),paymentMethod.getType().getServer()));
                CacheHelper.saveHistory(context,data);
                historyLastOperationView.onHistoryLoaded(data.getOrders());
            } else {
                historyLastOperationView.errorResponse(response.body().getMessage());
            }
        } else {
            onGetHistoryFirstTimeError(new Exception());
        }
    }
    /**
     * Wraps the bare cashback list in a HistoryResponse so it can be cached and shown in the same
     * shape as regular history.
     */
    private void onGetHistoryFirstTimeSuccessCB(Response<ResponseModel<List<HistoryInfo>>> response) {
        if (response.body() != null && response.isSuccessful()) {
            if (response.body().getStatus() == ServerStatus.SUCCESS) {
               HistoryResponse h=new HistoryResponse();
               // The count is taken from the raw server list before checkProvider replaces the
               // orders, so it can differ from the final list length if checkProvider changes it.
               h.setCount(response.body().getData().size());
               h.setOrders(response.body().getData());
                h.setOrders(ServicesUtil.INSTANCE.checkProvider(h.getOrders(),paymentMethod.getType().getServer()));
               CacheHelper.saveHistoryCashBack(context,h);
               historyLastOperationView.onHistoryLoaded(h.getOrders());
            } else {
                historyLastOperationView.errorResponse(response.body().getMessage());
            }
        } else {
            onGetHistoryFirstTimeError(new Exception());
        }
    }
    /**
     * Shows the cached history at once, if any, then always starts a network refresh; the view
     * therefore may get onHistoryLoaded twice. It gets a new ArrayList, not the cached list
     * itself.
     */
    void showCachedHistory(){
        HistoryResponse historyCache = CacheHelper.getHistory(context);
        if(historyCache !=null)
            historyLastOperationView.onHistoryLoaded(new ArrayList<HistoryInfo>(historyCache.getOrders()));
        loadHistory();
    }
    /**
     * Cashback counterpart of showCachedHistory: cached cashback list first, when present, then
     * loadHistoryCB.
     */
    public void initCB() {
        HistoryResponse historyCacheCB = CacheHelper.getHistoryCashBack(context);
        if(historyCacheCB !=null)
            historyLastOperationView.onHistoryLoaded(new ArrayList<HistoryInfo>(historyCacheCB.getOrders()));
        loadHistoryCB();
    }
}
