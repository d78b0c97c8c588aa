/*
 * Lists the user's common accounts fetched from the wallet API and opens the admin screen for a
 * tapped account. onCreate builds the list UI before starting the request, because loading reads
 * the adapter's progress view. The Rx subscription goes into disposables inherited from
 * ToolbarActivity. ObserveOnMainThread delivers results on the main thread before the adapter is
 * touched. The adapter is given the RecyclerView, the empty-text view and the progress view, and
 * it reports taps back to this activity.
 */
package ru.solvanor.beeline_wallet.activities.fundraising

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.r0adkll.slidr.Slidr
import io.reactivex.rxkotlin.subscribeBy
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.AllMyCommonAccountAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import retrofit2.Response

class AllMyCommonAccountsActivity : ToolbarActivity(), OnAdapterItemClickListener<CommonAccount> {

    private lateinit var emptyList: View
    private lateinit var accountsList: RecyclerView

    private lateinit var myAccountsAdapter: AllMyCommonAccountAdapter

    private fun initUI() {
        emptyList = findViewById(R.id.activity_all_my_common_accounts_empty_text)
        accountsList = findViewById<RecyclerView>(R.id.activity_all_my_common_accounts_list).apply {
            layoutManager = LinearLayoutManager(this@AllMyCommonAccountsActivity)
        }
        // The adapter is stored in myAccountsAdapter as it is created, so later calls can reach it
        // and its progress view.
        accountsList.adapter = AllMyCommonAccountAdapter().also { adapter ->
            myAccountsAdapter = adapter
            adapter.listener = this
            adapter.recyclerView = accountsList
            adapter.emptyElementsView = emptyList
            adapter.progressView = findViewById(R.id.activity_all_my_common_accounts_progress)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitivity_all_my_common_accounts)
        setTitle(R.string.all_my_common_accounts)
        // Must run before loadMyCommonAccounts, which dereferences the lateinit myAccountsAdapter
        // and would throw if it were still unset.
        initUI()
        Slidr.attach(this)
        loadMyCommonAccounts()
    }

    private fun loadMyCommonAccounts() {
        myAccountsAdapter.progressView?.visibility = View.VISIBLE
        disposables.add(App.getWalletAPI(this)
                .getMyCommonAccounts()
                .compose(ObserveOnMainThread())
                .subscribeBy(
                        onNext = this::onMyAccountsLoaded,
                        onError = this::onMyAccountsLoadedError
                )
        )
    }

    private fun onMyAccountsLoadedError(t: Throwable) {
        // An error leaves the items as they were and only asks the adapter to refresh its views.
        myAccountsAdapter.notifyItemsChanged()
    }

    private fun onMyAccountsLoaded(response: Response<ResponseModel<List<CommonAccount>>>) {
        myAccountsAdapter.progressView?.visibility = View.GONE
        // Items are replaced only when the HTTP call succeeded and the body's status is SUCCESS;
        // in any other case the list keeps its current items. If the status is SUCCESS but data is
        // null, a NullPointerException is thrown.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            myAccountsAdapter.items = response.body()?.data?.toMutableList() ?: throw NullPointerException()
            myAccountsAdapter.notifyItemsChanged()
        }
    }

    override fun onAdapterItemClick(item: CommonAccount) {
        val intent = Intent(this, CommonAccountAdminActivity::class.java)
        // The tapped account is passed under KEY_COMMON_ACCOUNT, so CommonAccount must be
        // Serializable or Parcelable for putExtra to accept it.
        intent.putExtra(KEY_COMMON_ACCOUNT, item)
        startActivity(intent)
    }
}
