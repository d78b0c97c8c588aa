/*
 * Shows a fundraising common account to someone viewing it. It reads the CommonAccount passed
 * under "common_account", binds its name, description, received total and members to the views,
 * then fetches fresh details by textCode from the wallet API and rebinds them when they arrive.
 * onCreate has to run initParams, then initUI, then updateData, because updateData reads both the
 * account and the lateinit views. The pay button hands the current account to
 * DonateToCommonAccountActivity, and the copy button puts the share link built from textCode on
 * the clipboard.
 */
package ru.solvanor.beeline_wallet.activities.fundraising

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.r0adkll.slidr.Slidr
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date
import kg.balance.commons.logger.EventData
import kg.balance.commons.logger.Times
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.DonateToCommonAccountActivity
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.CommonAccountAdminMembersAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.utils.ClipboardUtil
import ru.solvanor.beeline_wallet.views.recycler.MyRecyclerView

class CommonAccountInfoActivity : ToolbarActivity() {

    /**
     * Starts as the intent's copy and is replaced by the server's copy in onUpdateSuccess, so
     * later pay and copy actions use whichever copy was stored last.
     */
    private lateinit var account: CommonAccount

    private lateinit var nameView: TextView;
    private lateinit var descriptionView: TextView;
    private lateinit var totalSumView: TextView;
    private lateinit var payButton: Button;

    private lateinit var membersCountView: TextView;
    private lateinit var membersView: MyRecyclerView
    private lateinit var membersAdapter: CommonAccountAdminMembersAdapter

    /**
     * Rebuilt on every read from the current textCode, so a refreshed account changes the link. A
     * textCode of "abc" gives a link ending in "/c/abc".
     */
    private val commonAccountLink: String
        get() {
            return String.format("https://fundraising.example/c/%s", account.textCode)
        }

    private fun initParams() {
        // Precondition: the launching intent must carry a CommonAccount under this key. A plain
        // cast is used, so a missing or wrong-typed extra throws here.
        account = intent.extras?.get("common_account") as CommonAccount
    }

    private fun initUI() {
        nameView = findViewById(R.id.new_activity_common_account_admin_name)
        descriptionView = findViewById(R.id.new_activity_common_account_admin_descpription)
        totalSumView = findViewById(R.id.new_activity_common_account_admin_total_sum)
        payButton = findViewById(R.id.new_activity_common_account_admin_button)

        membersCountView = findViewById(R.id.activity_common_account_admin_invited_contacts_title)
        membersView = findViewById(R.id.new_activity_common_account_admin_members_view)
        membersView.setMaxHeightDp(254)
        membersAdapter = CommonAccountAdminMembersAdapter()

        membersView.layoutManager = LinearLayoutManager(this)
        membersView.adapter = membersAdapter

        payButton.setOnClickListener { onPayClick() }

        findViewById<View>(R.id.common_accounts_back_button).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.new_activity_common_account_admin_copy_link).setOnClickListener { onCopyLinkClick(it) }
    }

    private fun loadAdditionalData() {
        val walletAPI = App.getWalletAPI(this)

        // Results go through ObserveOnMainThread before the callbacks below touch any views.
        val observable = walletAPI.getCommonAccountDetails(account.textCode)
                .compose(ObserveOnMainThread())

        // Each emission rebinds the whole screen through onUpdateSuccess. Any error only shows a
        // short toast and leaves the current data on screen.
        disposables.add(observable.subscribeBy(
                onError = { onUpdateError(it) },
                onNext = { onUpdateSuccess(it) }
        ))
    }

    private fun onCopyLinkClick(v: View){
        ClipboardUtil.copyText(this, commonAccountLink)
        App.logEvent("Copy_Common_Account_Link", EventData("Admin", "No"))
    }

    private fun onPayClick() {
        val intent = Intent(this, DonateToCommonAccountActivity::class.java)
        intent.putExtra("common_account", account)
        startActivity(intent)
    }

    private fun onUpdateError(e: Throwable) {
        Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
    }

    private fun onUpdateSuccess(response: Response<ResponseModel<CommonAccount>>) {
        // Overwrites the stored account, so the views and any later actions reflect the server's
        // data.
        account = response.body()?.data!!
        updateData()
    }

    private fun updateData() {
        nameView.text = account.name
        descriptionView.text = account.description
        // toInt() drops the fractional part before the value is formatted into soms_short, so
        // 150.75 would show as 150.
        totalSumView.text = getString(R.string.soms_short, account.amountReceived.toInt().toString())

        // The count shown in the title comes from the same members list that fills the adapter, so
        // the two always agree.
        membersCountView.text = getString(R.string.invited_contacts, account.members.size)
        membersAdapter.items = account.members
        membersAdapter.notifyItemsChanged()

        payButton.setText(R.string.deposit_money)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_common_account_info)
        Slidr.attach(this)

        setTitle(R.string.common_account)

        initParams()
        initUI()
        // Binds the intent's copy at once, so the screen is filled while the network fetch runs.
        updateData()
        // onResume also calls loadAdditionalData and always follows onCreate, so a fresh launch
        // sends two detail requests.
        loadAdditionalData()

        Times.openServiceTime = Date()
    }

    override fun onResume() {
        super.onResume()
        loadAdditionalData()
    }

}
