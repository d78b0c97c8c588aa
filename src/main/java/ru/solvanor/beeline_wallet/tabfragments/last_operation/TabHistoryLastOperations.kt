/*
 * Shows the recent-operations tab of the history screen. On creation it shows cached history
 * through HistoryLastOperationPresenter, which reports back through onHistoryLoaded and
 * errorResponse. More pages come straight from the wallet API as the user scrolls to the end of
 * the list. The shared fields loadOffset and isLoading, and the three progress indicators, connect
 * the scroll listener, loadMore and its two handlers, pull-to-refresh and the account-change
 * broadcast. Item clicks open a detail screen or start a repeat payment.
 */
package ru.solvanor.beeline_wallet.tabfragments.last_operation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.rxkotlin.subscribeBy

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.HistoryInfoActivity
import ru.solvanor.beeline_wallet.adapters.HistoryAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.HistoryInfo
import ru.solvanor.beeline_wallet.entities.HistoryResponse
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.exceptions.InvalidServiceNameException
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener
import ru.solvanor.beeline_wallet.utils.DateUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class TabHistoryLastOperations : DisposableFragment(), HistoryLastOperationView, OnHistoryItemClickListener {

    private lateinit var refresher: SwipeRefreshLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var progressBarPaymentsHistory: ProgressBar
    private lateinit var emptyView: TextView
    private lateinit var adapter: HistoryAdapter
    private lateinit var historyLastOperationPresenter: HistoryLastOperationPresenter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Index of the first item of the next page. It moves in steps of 10 and goes back to 0 on
     * refresh or account change.
     */
    private var loadOffset = 0
    private var totalItemCount = 0
    private var lastVisibleItem = 0
    /**
     * Set by loadMore and cleared by either of its handlers. It stops the scroll listener from
     * starting a second page request while one is pending.
     */
    private var isLoading = false
    /**
     * Written in onStop and consumed in onStart, so an interrupted load is repeated once when the
     * fragment becomes visible again.
     */
    private var historyReloadPending = false
    /**
     * Read again on every loadMore. Its type's server filters each loaded page in
     * onLoadMoreSuccess.
     */
    private var paymentMethod: PaymentMethod? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tab_history_last_operations, container, false)
        paymentMethod = CacheHelper.getActivePaymentMethod(context)
        initUI(view)
        // The presenter gets this fragment as its view. Its callbacks touch lateinit views, so
        // initUI has to run before it is created and used.
        historyLastOperationPresenter = HistoryLastOperationPresenter(context, this)
        historyLastOperationPresenter.showCachedHistory()
        // Paired with unregisterReceivers in onDestroy. Both use requireContext, so they only work
        // while the fragment is attached.
        registerReceivers()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
    }

    /*
        Для обновления текущего таба при смене аккаунта
     */
    private var accountChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The list is hidden behind the central spinner until onHistoryLoaded or errorResponse
            // makes the refresher visible again.
            progressBar.visibility = View.VISIBLE
            refresher.visibility = View.GONE
            adapter.setHistoryItems(mutableListOf())
            adapter.notifyDataSetChanged()
            // Resets paging so later scroll loads start after the new account's first page.
            loadOffset = 0
            historyLastOperationPresenter.loadHistory()
        }
    }

    fun initUI(view: View) {
        progressBar = view.findViewById(R.id.progress) as ProgressBar
        progressBarPaymentsHistory = view.findViewById(R.id.progressBarPaymentsHistory) as ProgressBar
        // Shown from the start and hidden by the first onHistoryLoaded or errorResponse. onStop
        // reads it to tell that the initial load has not finished.
        progressBarPaymentsHistory.visibility = View.VISIBLE

        val recycler = view.findViewById<RecyclerView>(R.id.fragment_last_opertations_recycler)
        refresher = view.findViewById(R.id.fragment_last_opertations_refresher)
        refresher.setColorSchemeColors(resources.getColor(R.color.colorBalance))
        refresher.setOnRefreshListener { onRefresh() }

        emptyView = view.findViewById(R.id.historyEmptyView) as TextView
        adapter = HistoryAdapter(this)
        adapter.repayAvailable = true
        layoutManager = LinearLayoutManager(activity)
        recycler.layoutManager = layoutManager
        recycler.setAdapter(adapter)
        //на первой вкладке отслеживатем пролистывание ленты
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // This fires only when the last adapter position is on screen. Example: itemCount
                // 10 and last visible position 9 start a load, while position 8 does not.
                if (!isLoading && totalItemCount == lastVisibleItem + 1) {
                    progressBar.visibility = View.VISIBLE
                    // The offset advances before the request is made and is rolled back by
                    // onLoadMoreError, so a failed page is requested again on the next scroll.
                    // Example: offset 0 becomes 10 and requests items 10–19.
                    loadOffset += 10
                    loadMore()
                }
            }
        })
    }

    override fun onHistoryLoaded(history: List<HistoryInfo>) {
        // An empty result shows emptyView in place of the refresher, which holds the list.
        emptyView.visibility = if (history.isEmpty()) View.VISIBLE else View.GONE
        refresher.visibility = if (history.isEmpty()) View.GONE else View.VISIBLE
        // Replaces the whole list, unlike addHistoryItems in onLoadMoreSuccess, which appends a
        // page.
        adapter.setHistoryItems(history)
        adapter.notifyDataSetChanged()
        progressBar.visibility = View.GONE
        refresher.isRefreshing = false
        progressBarPaymentsHistory.visibility = View.GONE
    }

    override fun onHistoryItemClick(historyInfo: HistoryInfo) {
        // The item is passed through GlobalContext rather than the Intent, so it has to be set
        // before the activity starts.
        GlobalContext.historyInfoToShow = historyInfo
        startActivity(Intent(activity, HistoryInfoActivity::class.java))
    }

    override fun onHistoryItemRepay(historyInfo: HistoryInfo) {
        try {
            // Names that cannot be resolved throw InvalidServiceNameException, which is turned
            // into a short toast instead of a payment.
            val service = ServicesUtil.getServiceByName(historyInfo.serviceName)
            PaymentLauncher("History").launch(requireContext(), service, historyInfo.destination, historyInfo.amount.toFloat())
        } catch (e: InvalidServiceNameException) {
            Toast.makeText(context, getString(R.string.service_not_found), Toast.LENGTH_SHORT).show()
        }
    }

    override fun errorResponse(error: String) {
        // The toast is skipped when the fragment is detached, but the indicator updates below
        // still run.
        if (context != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
        }
        progressBar.visibility = View.GONE
        refresher.isRefreshing = false
        // Undoes the hiding done by the account-change receiver, so the list can be pulled to
        // refresh again after a failure.
        refresher.visibility = View.VISIBLE
        progressBarPaymentsHistory.visibility = View.GONE
    }

    private fun loadMore() {
        isLoading = true
        paymentMethod = CacheHelper.getActivePaymentMethod(context)
        // A null paymentMethod and an explicit NONE account both take the error path.
        if (paymentMethod != null && paymentMethod?.type != AccountType.NONE) {
            // Requests 10 items starting at loadOffset, with tomorrow as the end of the range.
            // ObserveOnMainThread delivers the result on the main thread, so the handlers can
            // touch views.
            apiCall(App.getWalletAPI(requireContext())
                    .getHistory("01.06.2016 00:00:00", DateUtil.formatLong(DateUtil.tomorrow()), loadOffset, 10)
                    .compose(ObserveOnMainThread())
                    .subscribeBy(
                            onError = { e -> onLoadMoreError(e) },
                            onNext = { r -> onLoadMoreSuccess(r) }
                    )
            )
        } else onLoadMoreError(Exception())
    }

    private fun onLoadMoreError(e: Throwable) {
        e.printStackTrace()
        isLoading = false
        // Cancels the advance made in the scroll listener. Example: offset 10 returns to 0, and
        // the next scroll requests 10 again.
        loadOffset -= 10
        progressBar.visibility = View.GONE
        Toast.makeText(context, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
    }

    private fun onLoadMoreSuccess(response: Response<ResponseModel<HistoryResponse>>) {
        isLoading = false
        val res = response.body()
        // A page that did not come is requested again on the next scroll.
        if (res?.status != ServerStatus.SUCCESS) loadOffset -= 10
        if (res != null) {
            when (res.status) {
                ServerStatus.SUCCESS -> {
                    // The non-null assertion relies on loadMore sending the request only after
                    // checking that paymentMethod is not null.
                    val orders = ServicesUtil.checkProvider(res.data.orders, paymentMethod!!.type.server)
                    // Each appended page also goes into the cache, so later cached displays
                    // include it.
                    CacheHelper.addHistory(context, orders)
                    adapter.addHistoryItems(orders)
                    adapter.notifyDataSetChanged()
                }
                else -> Toast.makeText(context, res.message, Toast.LENGTH_LONG).show()
            }
        } else Toast.makeText(context, R.string.choose_period, Toast.LENGTH_LONG).show()
        // On the success path progressBar is hidden whether or not the body was null.
        // onLoadMoreError hides it as well.
        progressBar.visibility = View.GONE
    }

    private fun onRefresh() {
        // Puts paging back to the start, so scroll loads after the refresh count from the first
        // page again.
        loadOffset = 0
        historyLastOperationPresenter.loadHistory()
    }

    private fun registerReceivers() {
        requireContext().registerReceiver(accountChangedReceiver, IntentFilter("balance.kg.account_changed_event"))
    }

    private fun unregisterReceivers() {
        requireContext().unregisterReceiver(accountChangedReceiver)
    }

    override fun onStart() {
        super.onStart()
        // The flag is cleared before reloading, so each interrupted load is repeated only once.
        if (historyReloadPending) {
            historyReloadPending = false
            historyLastOperationPresenter.loadHistory()
        }
    }

    override fun onStop() {
        super.onStop()
        // Presenter subscriptions are disposed on every stop, and onStart reloads the history if
        // a load was still running.
        historyReloadPending = progressBarPaymentsHistory.visibility == View.VISIBLE ||
                refresher.isRefreshing || (progressBar.visibility == View.VISIBLE && !isLoading)
        historyLastOperationPresenter.disposeSubscriptions()
    }
}
