/*
 * Shows the common accounts the user takes part in. onCreateView inflates the layout, wires the
 * adapter to its list, empty and progress views, and builds a READ_CONTACTS requester. onStart
 * asks for that permission. onResume fetches the list from the wallet API through apiCall, so
 * onDestroy cancels the request. Loaded accounts whose phoneToPay is the registration number are
 * dropped. A tap opens CommonAccountInfoActivity. The requester is created in onCreateView, so it
 * exists before onStart and the rationale dialog use it.
 */
package ru.solvanor.beeline_wallet.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.fundraising.CommonAccountInfoActivity
import ru.solvanor.beeline_wallet.adapters.CommonAccountsIParticipateAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.PermissionRequester

/**
 * Общие счета, в которых я участвую (приглашения)
 */

class FragmentCommonAccountsIParticipate : DisposableFragment(), OnAdapterItemClickListener<CommonAccount>,
    PermissionRequesterListener {
    private var firstTime = true
    private lateinit var progress: CustomProgressFragmentDialog
    private lateinit var header: TextView
    private lateinit var invitationsView: RecyclerView
    private lateinit var invitationsAdapter: CommonAccountsIParticipateAdapter
    private lateinit var contactsPermissionRequester: PermissionRequester

    private fun initUI(v: View) {
        // Throws if the fragment has no context; it is called only from onCreateView.
        val ctx = context ?: throw NullPointerException()
        progress = CustomProgressFragmentDialog(ctx, false)
        header = v.findViewById(R.id.fragment_common_account_i_participate_header)
        invitationsAdapter = CommonAccountsIParticipateAdapter()
        invitationsAdapter.listener = this
        invitationsView = v.findViewById(R.id.fragment_common_accounts_invitations)
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        invitationsView.layoutManager = manager
        invitationsView.adapter = invitationsAdapter
        // The adapter keeps these view references, and onParticipationLoaded hides the progress
        // view through them.
        invitationsAdapter.recyclerView = invitationsView
        invitationsAdapter.emptyElementsView = v.findViewById(R.id.fragment_common_accounts_invitations_empty_view)
        invitationsAdapter.progressView = v.findViewById(R.id.fragment_common_accounts_invitations_progress)
        // The `!!` relies on recyclerView being assigned two lines above.
        invitationsAdapter.recyclerView!!.isFocusable = false

        // The list was made non-focusable above, so the header takes the initial focus instead.
        header.requestFocus()

    }

    /**
     * Runs on every onResume, so coming back to the screen fetches the list again. Each
     * subscription goes into the shared composite.
     */
    private fun loadCommonAccountsIParticipate() {
        val walletApi = App.getWalletAPI(requireContext())
        val call = walletApi.commonAccountsIParticipate
        val observable = call.compose(ObserveOnMainThread())
        apiCall(observable.subscribeBy(
            onError = this::onParticipationLoadError,
            onNext = this::onParticipationLoaded
        ))
    }

    /**
     * Items keep their previous contents on failure, and the progress view is not hidden here,
     * unlike on success.
     */
    private fun onParticipationLoadError(t: Throwable) {
        invitationsAdapter.notifyItemsChanged()
    }

    private fun onParticipationLoaded(resp: Response<ResponseModel<List<CommonAccount>>>) {
        invitationsAdapter.progressView?.visibility = View.GONE
        // Only an HTTP success whose body reports SUCCESS replaces the items. Otherwise the
        // progress view is hidden and the list stays as it was.
        if (resp.isSuccessful && resp.body()?.status == ServerStatus.SUCCESS) {
            // Any account whose phoneToPay equals the registration number is removed. For example,
            // if three accounts come back and one pays to the user's own number, two are shown.
            invitationsAdapter.items = resp.body()?.data!!.filter {
                it.phoneToPay != GlobalContext.numberPhoneRegistration
            }.toMutableList()
            invitationsAdapter.notifyItemsChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_common_accounts_iparticipate, container, false)
        initUI(v)
        // Passes this fragment as the listener, so the onDeny, onGrant and rationale callbacks
        // below belong to this requester.
        contactsPermissionRequester = PermissionRequester(
            this,
            android.Manifest.permission.READ_CONTACTS
        )
        return v
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Every result is handed to the requester without checking the request code here.
        contactsPermissionRequester.onResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        loadCommonAccountsIParticipate()
    }

    /**
     * Denial and grant need no action on this screen.
     */
    override fun onDeny(permission: String?) {}

    override fun onGrant(permission: String?) {}

    override fun onShouldShowRequestRationale(permission: String?) {
        DialogUtils
            .showAlertDialog(
                context, getString(R.string.contacts),
                getString(R.string.we_need_read_contacts_permission_for_members), object :
                    DialogListener {
                    override fun onButtonClick() {
                        // Pressing the dialog button asks for the permission again.
                        contactsPermissionRequester.request(activity)
                    }

                }
            )
    }

    override fun onStart() {
        super.onStart()
        // Asks each time the fragment starts, after onCreateView has set the requester.
        contactsPermissionRequester.request(activity)
    }

    override fun onAdapterItemClick(account: CommonAccount) {
        val i = Intent(activity, CommonAccountInfoActivity::class.java)
        // The key "common_account" is how the account reaches CommonAccountInfoActivity.
        i.putExtra("common_account", account)
        startActivity(i)
    }

    companion object {
        fun getInstance(): FragmentCommonAccountsIParticipate {
            val f = FragmentCommonAccountsIParticipate()
            // Gives the fragment an empty arguments bundle.
            f.arguments = Bundle()
            return f
        }
    }
}
