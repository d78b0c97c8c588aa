/*
 * Shows the cashback operation history as a paged list with pull-to-refresh. The presenter loads
 * the first page and reports back through onHistoryLoaded or errorResponse. Each later page of 10
 * items comes straight from the wallet API through loadMore, which the scroll listener triggers
 * and which appends to the adapter. The isLoading and loadOffset fields link these paths:
 * isLoading allows one page request at a time, and loadOffset returns to 0 whenever the first page
 * is loaded again. An account-change broadcast clears the list and reloads it, a tap opens the
 * detail screen, and repay starts a new payment.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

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
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.exceptions.InvalidServiceNameException
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.listeners.OnHistoryItemClickListener
import ru.solvanor.beeline_wallet.tabfragments.last_operation.HistoryLastOperationPresenter
import ru.solvanor.beeline_wallet.tabfragments.last_operation.HistoryLastOperationView
import ru.solvanor.beeline_wallet.utils.DateUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class CashBackLastOperation: DisposableFragment(), HistoryLastOperationView,OnHistoryItemClickListener{

    private var paymentMethod: PaymentMethod ?= null
    /**
     * Set true when loadMore starts and cleared by both of its handlers; the scroll listener
     * checks it so a second page request cannot start while one is running.
     */
    private var isLoading = false
    private var totalItemCount = 0
    /**
     * Offset sent with the next page request; 0 stands for the first page, which the presenter
     * loads rather than loadMore.
     */
    private var loadOffset = 0
    private var lastVisibleItem = 0
    private lateinit var historyLastOperationPresenter : HistoryLastOperationPresenter
    private lateinit var adapter: HistoryAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var progressBar: ProgressBar
    private lateinit var progressBarPaymentsHistory: ProgressBar
    private lateinit var refresher: SwipeRefreshLayout
    private lateinit var emptyView: TextView

    private fun loadMore() {
        isLoading = true

        paymentMethod = CacheHelper.getActivePaymentMethod(context)
        // A missing cached method is treated like NONE, so the request does not run without a
        // method to filter the results by.
        if(paymentMethod != null && paymentMethod?.type != AccountType.NONE) {
            val api = App.getWalletAPI(requireContext())
            val dateFrom = "01.06.2016 00:00:00"
            val dateTo = DateUtil.tomorrow()
            // Asks for 10 items starting at loadOffset. ObserveOnMainThread delivers the result on
            // the main thread, so both handlers can update views.
            apiCall(api.getHistoryCashBack(dateFrom,DateUtil.formatLong(dateTo),loadOffset,10).compose(ObserveOnMainThread())
                    .subscribeBy(
                            onError = this::onLoadMoreError,
                            onNext = this::onLoadMoreSuccess))
        } else { onLoadMoreError(Exception()) }
    }

    /**
     * Also called from loadMore when there is no usable payment method. The scroll listener has
     * already added 10 in that case, so taking 10 off still balances it: 20 becomes 30 and returns
     * to 20.
     */
    private fun onLoadMoreError(err: Throwable) {
        err.printStackTrace()
        isLoading = false
        loadOffset = loadOffset - 10
        progressBar.visibility = View.GONE
        Toast.makeText(context, R.string.intertnet_problem, Toast.LENGTH_LONG).show()
    }

    /**
     * A null body shows the choose-period toast, and a non-success status shows the server's
     * message. On success, the items are filtered by ServicesUtil.checkProvider against the
     * method's server, cached through CacheHelper and then added to the adapter.
     */
    private fun onLoadMoreSuccess(success: Response<ResponseModel<List<HistoryInfo>>>) {
        isLoading = false

        val response = success.body()
        // A page that did not come is requested again on the next scroll.
        if (response?.status != ServerStatus.SUCCESS) loadOffset = loadOffset - 10
        when {
            response == null -> Toast.makeText(context, R.string.choose_period, Toast.LENGTH_LONG).show()
            response.status == ServerStatus.SUCCESS -> {
                // paymentMethod is the value that loadMore checked for null before it sent the
                // request.
                val list = ServicesUtil.checkProvider(response.data, paymentMethod!!.type.server)
                CacheHelper.addHistoryCashBack(context, list)
                // Adds to the end rather than replacing, so pages build up after the first page.
                adapter.addHistoryItems(list)
                adapter.notifyDataSetChanged()
            }
            else -> Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
        }
        // The page spinner is hidden in every branch.
        progressBar.visibility = View.GONE
    }

    /**
     * Pull-to-refresh reloads the first page through the presenter. onHistoryLoaded then resets
     * the offset and stops the refresh spinner.
     */
    private fun onRefresh() {
        historyLastOperationPresenter.loadHistoryCB()
    }

    /**
     * On an account change, clears the list, shows the spinner, hides the list and resets the
     * offset before reloading. This keeps pages of the old account from mixing with the new one.
     */
    private val accountChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            progressBar.visibility = View.VISIBLE
            refresher.visibility = View.GONE
            adapter.setHistoryItems(ArrayList())
            adapter.notifyDataSetChanged()
            loadOffset = 0
            historyLastOperationPresenter.loadHistoryCB()
        }
    }

    private fun registerReceivers() {
        // Only broadcasts with exactly this action string reach the receiver.
        requireContext().registerReceiver(accountChangedReceiver, IntentFilter("balance.kg.account_changed_event"))
    }

    private fun unregisterReceivers() {
        requireContext().unregisterReceiver(accountChangedReceiver)
    }

    /**
     * Called by the presenter when loading fails. The context check skips the toast if the
     * fragment is no longer attached, but the spinners are reset either way.
     */
    override fun errorResponse(error: String) {
        if (context != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
        }
        progressBar.visibility = View.GONE
        refresher.isRefreshing = false
    }

    /**
     * Must run before the presenter is created, because its callbacks use these lateinit views.
     */
    fun initUI(view: View) {
        progressBar = view.findViewById(R.id.progress)
        progressBarPaymentsHistory = view.findViewById(R.id.progressBarPaymentsHistory)
        progressBarPaymentsHistory.visibility = View.VISIBLE
        val recycler: RecyclerView = view.findViewById(R.id.fragment_last_opertations_recycler)
        refresher = view.findViewById(R.id.fragment_last_opertations_refresher)
        refresher!!.setColorSchemeColors(resources.getColor(R.color.colorBalance))
        refresher!!.setOnRefreshListener({ onRefresh() })
        emptyView = view.findViewById(R.id.historyEmptyView)
        adapter = HistoryAdapter(this)
        adapter.repayAvailable = true
        layoutManager = LinearLayoutManager(activity)
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Load the next page once the last item becomes visible
                if (!isLoading && totalItemCount == lastVisibleItem + 1) {
                    // Example: with 10 items loaded, the last visible position 9 gives 9 + 1 ==
                    // 10, so the next page starts.
                    progressBar!!.visibility = View.VISIBLE
                    // The offset is bumped before loadMore and rolled back on error, so a failed
                    // page is requested again on the next scroll; each page is 10 items, so offsets
                    // go 10, 20, 30.
                    loadOffset = loadOffset + 10
                    loadMore()
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.tab_history_last_operations, container, false)
        // Reads the cached method again here; loadMore reads it once more before each page
        // request.
        paymentMethod = CacheHelper.getActivePaymentMethod(context)
        initUI(view)
        // Created only after initUI, so its callbacks always find the views set up.
        historyLastOperationPresenter = HistoryLastOperationPresenter(context, this)
        historyLastOperationPresenter.initCB()
        registerReceivers()
        return view
    }

    /**
     * Pairs with the registration in onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
    }

    override fun onHistoryItemClick(historyInfo: HistoryInfo) {
        // The detail screen gets the item through this shared field rather than the intent, so it
        // has to be set before startActivity.
        GlobalContext.historyInfoToShow = historyInfo
        startActivity(Intent(activity, HistoryInfoActivity::class.java))
    }

    override fun onHistoryItemRepay(historyInfo: HistoryInfo) {
        try {
            // An unknown service name throws InvalidServiceNameException, which shows a short
            // toast instead of starting a payment.
            val service = ServicesUtil.getServiceByName(historyInfo.serviceName)
            PaymentLauncher("History").launch(requireContext(), service, historyInfo.destination, historyInfo.amount.toFloat())
        } catch (e: InvalidServiceNameException) {
            Toast.makeText(context, getString(R.string.service_not_found), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onHistoryLoaded(history: List<HistoryInfo>) {
        // The list now holds the first page again, so paging restarts after it.
        loadOffset = 0
        // An empty result shows the empty-state text and hides the list, and any other result does
        // the reverse.
        emptyView.visibility = if (history.isEmpty() == true) View.VISIBLE else View.GONE
        refresher.visibility = if (history.isEmpty() == true) View.GONE else View.VISIBLE
        adapter.setHistoryItems(history)
        adapter.notifyDataSetChanged()
        progressBar.visibility = View.GONE
        refresher.isRefreshing = false
        progressBarPaymentsHistory.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // This stops only the presenter's subscriptions; page requests are wrapped by apiCall
        // instead.
        historyLastOperationPresenter.disposeSubscriptions()
    }

}
