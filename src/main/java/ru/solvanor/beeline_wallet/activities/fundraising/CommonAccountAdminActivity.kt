/*
 * Shows the admin view of one shared fundraising account and lets the admin invite contacts, copy
 * the account's link or close the account. The account arrives in the launching intent and is
 * drawn at once, then reloaded from the wallet API. Every API call (details, invite, close) is
 * handled on the main thread and answers with a fresh CommonAccount that replaces the `account`
 * field and is redrawn by updateData. Invites go through SelectContactActivity: its result is
 * checked in onActivityResult, phone numbers are normalized and filtered there, and only then
 * sent.
 *
 * Holds the intent extra key that carries a CommonAccount to the admin screen.
 */
package ru.solvanor.beeline_wallet.activities.fundraising

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.r0adkll.slidr.Slidr
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.SelectContactActivity
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.adapters.CommonAccountAdminMembersAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountNumbers
import ru.solvanor.beeline_wallet.utils.ClipboardUtil
import ru.solvanor.beeline_wallet.views.recycler.MyRecyclerView

const val KEY_COMMON_ACCOUNT = "common_account"

class CommonAccountAdminActivity : ToolbarActivity() {

    /**
     * The one piece of screen state; every success callback overwrites it, and updateData reads
     * only from it.
     */
    private lateinit var account: CommonAccount
    private lateinit var totalSumView: TextView
    private lateinit var nameView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var inviteBlock: View
    private lateinit var closeBtn: Button
    private lateinit var membersCountView: TextView
    private lateinit var membersView: MyRecyclerView
    private lateinit var membersAdapter: CommonAccountAdminMembersAdapter

    /**
     * The order matters: initParams must set `account` and iniUI must bind the views before
     * updateData reads both, so the passed-in data shows at once while loadAdditionalData fetches
     * newer details in the background.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_common_account_info)
        Slidr.attach(this)
        setTitle(R.string.common_account)
        initParams()
        iniUI()
        updateData()
        loadAdditionalData()
    }

    private fun iniUI() {
        totalSumView = findViewById(R.id.new_activity_common_account_admin_total_sum)
        nameView = findViewById(R.id.new_activity_common_account_admin_name)
        descriptionView = findViewById(R.id.new_activity_common_account_admin_descpription)
        closeBtn = findViewById(R.id.new_activity_common_account_admin_button)
        inviteBlock = findViewById(R.id.new_activity_common_account_admin_invite)
        membersCountView = findViewById(R.id.activity_common_account_admin_invited_contacts_title)
        membersView = findViewById(R.id.new_activity_common_account_admin_members_view)

        // Caps the member list at 254 dp, so a long member list scrolls inside its own box.
        membersView.setMaxHeightDp(254)
        membersAdapter = CommonAccountAdminMembersAdapter()
        membersView.layoutManager = LinearLayoutManager(this)
        membersView.adapter = membersAdapter

        findViewById<View>(R.id.common_accounts_back_button).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.new_activity_common_account_admin_invite).setOnClickListener(this::onInviteClick)
        findViewById<View>(R.id.new_activity_common_account_admin_copy_link).setOnClickListener(this::onCopyLinkClick)
        closeBtn.setOnClickListener(this::onCloseAccountClick)
    }

    private fun initParams() {
        // The activity must be started with a CommonAccount stored under the "common_account"
        // extra; the non-null assertion and cast give no fallback.
        val bundle = intent.extras!!
        account = bundle[KEY_COMMON_ACCOUNT] as CommonAccount
    }

    private fun inviteContacts(numbers: Array<String>) {
        // Logs how many numbers are being invited, after filtering, before the request is made.
        App.logEvent("Invite_To_Common_Account", EventData("People", numbers.size))
        // The subscription goes into the base activity's `disposables`, and ObserveOnMainThread
        // delivers the response on the UI thread so the callbacks can update views.
        disposables.add(
            App.getWalletAPI(this).addContactsToCommonAccount(account.textCode, CommonAccountNumbers(numbers.toList())).compose(
                ObserveOnMainThread()
            ).subscribeBy(onError = ::onInviteError, onNext = ::onInviteSuccess)
        )
    }

    /**
     * Fetches the account by its textCode; a success redraws the screen with the server's copy.
     */
    private fun loadAdditionalData() {
        disposables.add(
            App.getWalletAPI(this).getCommonAccountDetails(account.textCode).compose(
                ObserveOnMainThread()
            ).subscribeBy(onError = ::onUpdateError, onNext = ::onUpdateSuccess)
        )
    }

    /**
     * Sends the close request for this account; a successful reply carries the updated account,
     * which updateData then shows as closed.
     */
    private fun onCloseAccountClick(v: View) {
        disposables.add(
            App.getWalletAPI(this).closeCommonAccount(account.textCode).compose(
                ObserveOnMainThread()
            ).subscribeBy(onError = ::onCloseError, onNext = ::onCloseSuccess)
        )
    }

    private fun onCloseError(error: Throwable) {
        Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
    }

    private fun onCloseSuccess(response: Response<ResponseModel<CommonAccount>>) {
        val data = response.body()?.data
        if (!response.isSuccessful || data == null) {
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
            return
        }
        account = data
        updateData()
    }

    private fun getCommonAccountLink(): String {
        // The public link is the account's textCode placed into a fixed URL pattern, and it is the
        // same text that gets copied to the clipboard.
        return String.format("https://fundraising.example/c/%s", account.textCode)
    }

    private fun onCopyLinkClick(v: View) {
        ClipboardUtil.copyText(this, getCommonAccountLink())
        App.logEvent("Copy_Common_Account_Link", EventData("Admin", "Yes"))
    }

    private fun onInviteClick(v: View) {
        // Checked again here because `closed` can change after the screen was first drawn.
        if (account.closed) {
            Toast.makeText(this, R.string.account_is_closed, Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent(this, SelectContactActivity::class.java)
            // Asks the picker to allow several contacts; the chosen numbers come back to
            // onActivityResult under this activity's request code.
            intent.putExtra("multiple_contacts", true)
            startActivityForResult(intent, REQUEST_CODE_CONTACTS)
            App.logEvent("Select_Contact", EventData("From", "Common Account"))
        }
    }

    private fun onInviteError(error: Throwable) {
        Toast.makeText(this, R.string.cannot_invite_people, Toast.LENGTH_SHORT).show()
    }

    private fun onInviteSuccess(response: Response<ResponseModel<CommonAccount>>) {
        account = response.body()?.data!!
        updateData()
    }

    private fun onUpdateError(error: Throwable) {
        Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
    }

    private fun onUpdateSuccess(response: Response<ResponseModel<CommonAccount>>) {
        account = response.body()?.data!!
        updateData()
    }

    private fun updateData() {
        nameView.text = account.name
        descriptionView.text = account.description
        // Only the whole-number part of amountReceived is shown, so any fraction is dropped.
        totalSumView.text = getString(R.string.soms_short, account.amountReceived.toInt().toString())
        membersCountView.text = getString(R.string.invited_contacts, account.members.size)

        membersAdapter.items = account.members
        // Members are swapped in on every redraw, so the list always matches the newest account
        // that was received.
        membersAdapter.notifyItemsChanged()

        // A closed account gets a non-clickable red button and a hidden invite block; an open
        // account gets both back, so the two branches must stay symmetric.
        if (account.closed) {
            closeBtn.setBackgroundResource(R.drawable.red_button_bg_normal)
            closeBtn.text = getString(R.string.account_is_closed)
            closeBtn.isClickable = false
            inviteBlock.visibility = View.GONE
        } else {
            closeBtn.setBackgroundResource(R.drawable.balance_button_bg_normal)
            closeBtn.text = getString(R.string.close_common_account)
            closeBtn.isClickable = true
            inviteBlock.visibility = View.VISIBLE
        }
    }

    /**
     * Links the startActivityForResult call in onInviteClick to the check in onActivityResult.
     */
    private val REQUEST_CODE_CONTACTS = 103

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CONTACTS && resultCode == Activity.RESULT_OK) {
            val selectedNumbers = data?.getStringArrayExtra("selected_contact_numbers")
            // A missing extra and an empty array both lead to the "nothing selected" message.
            if (selectedNumbers != null && selectedNumbers.isNotEmpty()) {
                // Drop a leading '+' and keep only 12-digit numbers with the 996 country code
                val convertedCharset = selectedNumbers.map { if (it.startsWith("+")) it.substring(1) else it }
                // For example, "+996555123456" becomes "996555123456" (12 characters) and is kept,
                // while "0555123456" is dropped.
                val filtered = convertedCharset.filter { it.startsWith("996") && it.length == 12 }
                val contactNumbers = filtered.toTypedArray()
                // If every selected number fails the filter, no request is sent and the user sees
                // the unknown-format message.
                if (contactNumbers.isNotEmpty()) {
                    inviteContacts(contactNumbers)
                } else {
                    Toast.makeText(this, R.string.unknown_format_of_phone_numbers, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.nothing_selected, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
