/*
 * Shows the user's common accounts as two lists, open and closed, each bound to its own
 * MyCommonAccountAdapter inside one nested scroll view. onCreateView builds the views and the
 * contacts permission requester, onStart asks for READ_CONTACTS, and every onResume reloads the
 * accounts from the wallet API. The response is split by each account's closed flag into the two
 * adapters, and the progress view they share is hidden as soon as any response arrives. The
 * floating button opens account creation, and tapping a row opens the admin screen with that
 * account attached.
 */
package ru.solvanor.beeline_wallet.fragments

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxkotlin.subscribeBy

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.fundraising.CommonAccountAdminActivity
import ru.solvanor.beeline_wallet.activities.fundraising.CreateCommonAccountActivity
import ru.solvanor.beeline_wallet.adapters.MyCommonAccountAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.PermissionRequester
import ru.solvanor.beeline_wallet.views.AnimatedFloatingActionButton

class FragmentMyCommonAccounts : DisposableFragment(),
        OnAdapterItemClickListener<CommonAccount>,
        PermissionRequesterListener {

    companion object {
        /**
         * Attaches an empty Bundle so that arguments is non-null from creation.
         */
        fun getInstance() : FragmentMyCommonAccounts {
            val accounts = FragmentMyCommonAccounts()
            accounts.arguments = Bundle()
            return accounts
        }
    }

    private lateinit var addCommonAccBtn : AnimatedFloatingActionButton
    private lateinit var myAccountsAdapter : MyCommonAccountAdapter
    private lateinit var myClosedAccountsAdapter : MyCommonAccountAdapter
    private lateinit var myAccountsView : RecyclerView
    private lateinit var myClosedAccountsView : RecyclerView
    private lateinit var closedAccountsTitle : View
    private lateinit var contactsPermissionRequester : PermissionRequester
    private lateinit var nestedScrollView : NestedScrollView
    private lateinit var header : TextView
    var isAddCommonAccountBtnVisible = true

    private lateinit var progress : CustomProgressFragmentDialog

    private fun initUI(view : View) {
        // context!! relies on initUI running only from onCreateView, while the fragment is
        // attached.
        progress = CustomProgressFragmentDialog(context!!, false)
        header = view.findViewById(R.id.my_common_accounts_fragment_header)
        closedAccountsTitle = view.findViewById(R.id.closed_common_accounts_title)
        nestedScrollView = view.findViewById(R.id.common_accounts_nested_scroll_view)

        myAccountsView = view.findViewById(R.id.fragment_common_accounts_my_accounts)
        addCommonAccBtn = view.findViewById(R.id.fragment_common_account_new_account_btn)
        addCommonAccBtn.setScrollingView(nestedScrollView)
        addCommonAccBtn.setOnClickListener(this::onAddAccountClick)
        myAccountsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        myAccountsAdapter = MyCommonAccountAdapter()
        // Only the open-accounts adapter gets an empty-state view; the closed list has none.
        myAccountsAdapter.emptyElementsView = view.findViewById(R.id.fragment_common_accounts_my_accounts_empty)
        myAccountsAdapter.recyclerView = myAccountsView
        myAccountsAdapter.progressView = view.findViewById(R.id.fragment_common_accounts_my_accounts_progress)
        myAccountsAdapter.listener = this
        myAccountsView.adapter = myAccountsAdapter

        myClosedAccountsAdapter = MyCommonAccountAdapter()
        myClosedAccountsAdapter.listener = this
        myClosedAccountsView = view.findViewById(R.id.fragment_my_common_accounts_closed_ca)
        myClosedAccountsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        myClosedAccountsAdapter.recyclerView = myClosedAccountsView
        // Both adapters hold the same progress view, so hiding it through myAccountsAdapter in
        // onMyAccountsLoaded covers both lists.
        myClosedAccountsAdapter.progressView = myAccountsAdapter.progressView
        myClosedAccountsView.adapter = myClosedAccountsAdapter

        // Both lists are made unfocusable and the header takes focus below, so the nested scroll
        // view starts at the header instead of scrolling to a RecyclerView that grabbed focus.
        myAccountsAdapter.recyclerView!!.isFocusable = false
        myClosedAccountsAdapter.recyclerView!!.isFocusable = false

        header.requestFocus()
    }

    private fun loadMyCommonAccounts() {
        // Results are observed on the main thread because both handlers touch views; each emission
        // goes to onMyAccountsLoaded and an error to onMyAccountsLoadedError.
        apiCall(App.getWalletAPI(requireContext()).myCommonAccounts
                .compose(ObserveOnMainThread())
                .subscribeBy(
                        onError = this::onMyAccountsLoadedError,
                        onNext = this::onMyAccountsLoaded
                ))
    }

    private fun onAddAccountClick(v : View) {
        startActivity(Intent(activity, CreateCommonAccountActivity::class.java))
    }

    private fun onMyAccountsLoaded(response : Response<ResponseModel<List<CommonAccount>>>) {
        myAccountsAdapter.progressView?.visibility = View.GONE
        // Lists change only when both the HTTP call and the server status succeed; otherwise they
        // keep their earlier items. For example, three accounts with one closed give two open
        // rows, one closed row and a visible closed title.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            myAccountsAdapter.items = response.body()!!.data.filter { !it.closed }.toMutableList()
            myAccountsAdapter.notifyItemsChanged()

            myClosedAccountsAdapter.items = response.body()!!.data.filter { it.closed }.toMutableList()
            myClosedAccountsAdapter.notifyItemsChanged()
            // The title is only switched on here; with zero closed accounts it keeps whatever
            // state the layout or an earlier load left.
            if (myClosedAccountsAdapter.itemCount > 0) {
                closedAccountsTitle.visibility = View.VISIBLE
            }

            // The empty view belongs to the open list but is hidden when either list has items, so
            // 0 open and 2 closed accounts still hide it.
            if (myClosedAccountsAdapter.items.isNotEmpty() || myAccountsAdapter.items.isNotEmpty()) {
                myAccountsAdapter.emptyElementsView!!.visibility = View.GONE
            }
        }
    }

    private fun onMyAccountsLoadedError(e : Throwable) {
        // On error the adapter is only re-notified with the items it already has.
        myAccountsAdapter.notifyItemsChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_common_accounts, container, false)
        initUI(view)
        // Must exist before onStart, which calls request on it; onCreateView runs first in the
        // fragment lifecycle.
        contactsPermissionRequester = PermissionRequester(this, Manifest.permission.READ_CONTACTS)

        return view
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Passes every permission result on to the requester, which owns the request code it sent.
        contactsPermissionRequester.onResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        loadMyCommonAccounts()
    }

    /**
     * The dialog's confirm action asks for the permission again.
     */
    override fun onShouldShowRequestRationale(permission: String?) {
        DialogUtils.showAlertDialog(context, getString(R.string.contacts),
                getString(R.string.we_need_read_contacts_permission_for_members), DialogListener {
            contactsPermissionRequester.request(activity)
        })
    }

    override fun onStart() {
        super.onStart()

        // The permission is requested on every start; grant and deny need no handling in this
        // screen.
        contactsPermissionRequester.request(activity)
    }

    override fun onDeny(permission: String?) {}

    override fun onGrant(permission: String?) {}

    override fun onAdapterItemClick(account: CommonAccount) {
        val intent = Intent(activity, CommonAccountAdminActivity::class.java)
        // The whole account travels under the "common_account" key, so CommonAccount must fit one
        // of Intent.putExtra's Serializable or Parcelable overloads.
        intent.putExtra("common_account", account)
        startActivity(intent)
    }
}
