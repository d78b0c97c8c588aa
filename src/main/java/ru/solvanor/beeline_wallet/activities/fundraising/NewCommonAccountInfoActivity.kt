/*
 * Shows a common account's name, description and received total, first from the CommonAccount
 * passed in the intent extras, then refreshed from the wallet API's details call. onCreate must
 * run initParams before iniUI and updateData, because updateData reads both the account and the
 * bound views. loadAdditionalData then swaps in the server copy and redraws. On a network error a
 * toast appears and the intent data stays on screen.
 */
package ru.solvanor.beeline_wallet.activities.fundraising

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.r0adkll.slidr.Slidr

import io.reactivex.rxkotlin.subscribeBy

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount
import ru.solvanor.beeline_wallet.views.recycler.MyRecyclerView

class NewCommonAccountInfoActivity : ToolbarActivity() {

    private lateinit var account: CommonAccount
    private lateinit var nameView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var totalSumView: TextView
    private lateinit var copyLinkButton: View
    private lateinit var closeBtn: Button
    private lateinit var inviteMembers: Button
    private var membersView: MyRecyclerView? = null

    private fun iniUI() {
        nameView = findViewById(R.id.new_activity_common_account_admin_name)
        descriptionView = findViewById(R.id.new_activity_common_account_admin_descpription)
        totalSumView = findViewById(R.id.new_activity_common_account_admin_total_sum)
        copyLinkButton = findViewById(R.id.new_activity_common_account_admin_copy_link)
        closeBtn = findViewById(R.id.new_activity_common_account_admin_button)
        inviteMembers = findViewById(R.id.new_activity_common_account_admin_invite)
        // The on-screen back button goes through onBackPressed, so it behaves the same as the
        // system back action.
        findViewById<View>(R.id.common_accounts_back_button).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initParams() {
        with(intent.extras!!) {
            // The extras must hold a CommonAccount under "common_account". If they are absent or
            // of another type, the !! or the cast throws during onCreate.
            account = get("common_account") as CommonAccount
        }
    }

    private fun loadAdditionalData() {
        // The subscription goes into the inherited disposables. ObserveOnMainThread delivers
        // results on the main thread, where updateData may touch views.
        disposables.add(
                App.getWalletAPI(this)
                        .getCommonAccountDetails(account.textCode)
                        .compose(ObserveOnMainThread())
                        .subscribeBy(
                                onError = ::onUpdateError,
                                onNext = ::onUpdateSuccess
                        )
        )
    }

    private fun onUpdateError(e: Throwable) {
        Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
    }

    private fun onUpdateSuccess(response: Response<ResponseModel<CommonAccount>>) {
        // The server's account replaces the intent copy, so later redraws use fresh data. The
        // response needs a body with non-null data.
        account = response.body()?.data!!
        updateData()
    }

    private fun updateData() {
        with(account) {
            nameView.text = name
            descriptionView.text = description
            // amountReceived is converted with toInt before it is formatted through the soms_short
            // string.
            totalSumView.text = getString(R.string.soms_short,
                    amountReceived.toInt().toString()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_common_account_info)
        Slidr.attach(this)
        initParams()
        iniUI()
        updateData()
        loadAdditionalData()
    }

}
