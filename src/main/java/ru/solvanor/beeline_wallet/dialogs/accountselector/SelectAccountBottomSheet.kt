/*
 * Shows a bottom sheet for picking a payment method and reports the choice to a
 * SelectAccountBottomSheetListener. The caller must call init before the sheet is shown; a sheet
 * created without a listener dismisses itself in onCreate. onCreateView runs prepare and then
 * initUI. prepare builds the list from CacheHelper, drops card types switched off in
 * RemoteConfigs, optionally narrows it to the active account's server, sorts it and marks the
 * active entry. Tapping a row sends onAccountChanged and closes the sheet. The add button sends
 * onAddAccountClick and closes the sheet.
 */
package ru.solvanor.beeline_wallet.dialogs.accountselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.dialogs.listeners.SelectAccountBottomSheetListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

class SelectAccountBottomSheet : BottomSheetDialogFragment(), OnAdapterItemClickListener<PaymentMethod> {
    private var activeAccount: PaymentMethod? = null
    private var listener: SelectAccountBottomSheetListener? = null
    private var accounts: MutableList<PaymentMethod> = mutableListOf()
    /**
     * When false, this hides the add button and limits the list to accounts on the active
     * account's server. It is read in onCreateView, so set it before the sheet is shown.
     */
    var editingEnabled = true

    private lateinit var adapter: AccountsAdapter
    private lateinit var accountsRecycler: RecyclerView
    private lateinit var addAccountButton: View

    fun init(listener: SelectAccountBottomSheetListener, selectedAccount: PaymentMethod? = null) {
        this.listener = listener
        activeAccount = selectedAccount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made anew by the system after a turn, init never ran: no one to tell.
        if (listener == null) dismiss()
    }

    private fun initUI(view: View) {
        adapter = AccountsAdapter()
        adapter.listener = this
        // prepare replaces accounts with new filtered lists, so it must run before this line;
        // otherwise the adapter would keep the unfiltered list.
        adapter.items = accounts

        accountsRecycler = view.findViewById(R.id.accountsRecycler)
        addAccountButton = view.findViewById(R.id.addAccountButton)

        accountsRecycler.layoutManager = LinearLayoutManager(context)
        accountsRecycler.adapter = adapter

        addAccountButton.setOnClickListener {
            listener?.onAddAccountClick()
            dismiss()
        }

        // && binds tighter than ||, so the button hides when both card flags are disabled, or
        // whenever editing is off.
        if (RemoteConfigs.elcartDisabled && RemoteConfigs.visaDisabled || !editingEnabled) {
            addAccountButton.visibility = View.GONE
        }
    }

    private fun prepare() {
        if (activeAccount == null) {
            // Falls back to the cached active method when init gave no selection.
            activeAccount = CacheHelper.getActivePaymentMethod(context)
        }

        accounts = CacheHelper.getPaymentMethods(context)

        if (RemoteConfigs.elcartDisabled) {
            accounts = accounts.filter { it.type != AccountType.ELCART }.toMutableList()
        }
        if (RemoteConfigs.visaDisabled) {
            // The Visa flag removes both VISA and MASTERCARD entries.
            accounts = accounts.filter { it.type != AccountType.VISA }.toMutableList()
            accounts = accounts.filter { it.type != AccountType.MASTERCARD }.toMutableList()
        }
        if (!editingEnabled) {
            // Only accounts served by the same server as the active one can be chosen
            accounts = when (activeAccount!!.type.server.isUmai()) {
                true ->
                    accounts.filter { it.type != AccountType.DOS }.toMutableList()
                false -> accounts.filter { it.type == AccountType.DOS }.toMutableList()
            }
        }

        // Sorts by PaymentMethod's natural ordering.
        accounts.sort()

        for (method in accounts) {
            // Marking uses equals, so if nothing equals activeAccount, no row is selected.
            method.selected = method == activeAccount
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.select_account_bottom_sheet, container, false)
        prepare()
        initUI(view)
        return view
    }

    override fun onAdapterItemClick(item: PaymentMethod) {
        listener?.onAccountChanged(item)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
