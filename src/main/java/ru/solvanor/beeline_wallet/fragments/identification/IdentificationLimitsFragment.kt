/*
 * Shows the balance and transaction limits for one identification status and balance server, read
 * from the fragment's arguments. The limits come from a fixed nested table keyed first by status,
 * then by server. onCreateView inflates the layout and binds the lateinit views. onStart, which
 * always runs after onCreateView, reads both arguments and calls showData. showData fills the
 * header views and rebuilds the list of limit rows.
 */
package ru.solvanor.beeline_wallet.fragments.identification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus
import ru.solvanor.beeline_wallet.utils.TextUtil

class IdentificationLimitsFragment : Fragment() {

    /**
     * The two maximums always produce a row; each nullable field adds a row only when it is
     * non-null, so null means the row is omitted.
     */
    class LimitDetails(
        val maxBalance: Int,
        val maxFlow: Int,
        val transPayments: Boolean? = null,
        val cashout: Boolean? = null,
        val transfersAndCashout: Int? = null,
        val walletToToWalletLimit: Int? = null)

    /**
     * showData looks up status and server with !!, so any pair missing from this table throws a
     * NullPointerException when the screen is shown.
     */
    private fun getLimitsData(): Map<IdentificationStatus, Map<BalanceServer, LimitDetails>> =
        mapOf(
            IdentificationStatus.NOT_IDENTIFIED to mapOf(
                BalanceServer.UMAI to LimitDetails(0, 0, transPayments = false),
                BalanceServer.DOS to LimitDetails(0, 0, cashout = false)
            ),
            IdentificationStatus.IDENTIFIED_ONLINE to mapOf(
                BalanceServer.UMAI to LimitDetails(25000, 60000),
                BalanceServer.DOS to LimitDetails(30000, 60000, walletToToWalletLimit = 30000, transfersAndCashout = 30000)
            ),
            IdentificationStatus.IDENTIFIED to mapOf(
                BalanceServer.UMAI to LimitDetails(15000, 150000),
                BalanceServer.DOS to LimitDetails(70000, 300000)
            )
        )

    private lateinit var userType: TextView
    private lateinit var userTypeImage: ImageView
    private lateinit var walletType: TextView
    private lateinit var limitsContainer: LinearLayout

    /**
     * Built once per fragment instance, when the instance is constructed.
     */
    val limits = getLimitsData()

    private fun inflateLimitItem(@StringRes title: Int, value: String): View {
        val inflater = LayoutInflater.from(requireContext())
        // Passing limitsContainer with attachToRoot false gives the row the container's layout
        // params without adding it; the caller adds it.
        val view = inflater.inflate(R.layout.limit_item, limitsContainer, false)
        view.findViewById<TextView>(R.id.title).setText(title)
        view.findViewById<TextView>(R.id.value).text = value
        return view
    }

    private fun initUI(view: View) {
        userType = view.findViewById(R.id.userType)
        userTypeImage = view.findViewById(R.id.userTypeImage)
        walletType = view.findViewById(R.id.walletType)
        limitsContainer = view.findViewById(R.id.limitsContainer)
    }

    private fun showData(status: IdentificationStatus, server: BalanceServer) {
        // For example, IDENTIFIED_ONLINE with DOS gives LimitDetails(30000, 60000,
        // walletToToWalletLimit = 30000, transfersAndCashout = 30000), which produces four rows:
        // balance, monthly traffic, transfers and e-wallet top-up.
        val limitDetails = limits[status]!![server]!!

        userType.text = getString(status.title)

        if (server == BalanceServer.DOS)
            walletType.text = getString(R.string.electronic_wallet)
        else
            walletType.text = getString(R.string.my_account)

        if (status == IdentificationStatus.NOT_IDENTIFIED) {
            userTypeImage.setImageResource(R.drawable.anonymous_account)
        } else {
            userTypeImage.setImageResource(R.drawable.identified_account)
        }

        // onStart runs every time the fragment becomes visible again, so the old rows are cleared
        // first; without this the rows would be duplicated.
        limitsContainer.removeAllViews()

        val maxBalanceValue = getString(R.string.s_soms, TextUtil.thousands(limitDetails.maxBalance))
        limitsContainer.addView(inflateLimitItem(R.string.max_amount_in_balance, maxBalanceValue))

        val maxFlowValue = getString(R.string.s_soms, TextUtil.thousands(limitDetails.maxFlow))
        limitsContainer.addView(inflateLimitItem(R.string.max_monthly_traffic, maxFlowValue))

        // The Boolean limits are shown as a yes or no text.
        limitDetails.transPayments?.let {
            limitsContainer.addView(inflateLimitItem(R.string.trans_payments_and_online_games, if (it) getString(R.string.yes) else getString(R.string.no)))
        }

        limitDetails.cashout?.let {
            limitsContainer.addView(inflateLimitItem(R.string.transfers_and_cashout, if (it) getString(R.string.yes) else getString(R.string.no)))
        }

        // The amount limit uses the same title as the Boolean cashout row, formatted as an upper
        // bound.
        limitDetails.transfersAndCashout?.let {
            limitsContainer.addView(inflateLimitItem(R.string.transfers_and_cashout, getString(R.string.up_to_s_c, TextUtil.thousands(it))))
        }

        limitDetails.walletToToWalletLimit?.let {
            limitsContainer.addView(inflateLimitItem(R.string.e_wallet_topup, getString(R.string.up_to_s_c, TextUtil.thousands(it))))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_identification_limits, container, false)
        // Binds the lateinit views here so they are set before onStart calls showData.
        initUI(view)
        return view
    }

    override fun onStart() {
        super.onStart()

        // requireArguments throws IllegalStateException if the fragment has no arguments, and the
        // non-null cast throws if "status" or "server" is absent or has another type.
        val status = requireArguments().getSerializable("status") as IdentificationStatus
        val server = requireArguments().getSerializable("server") as BalanceServer

        showData(status, server)
    }
}
