/*
 * Shows the card types that can be added to an account in a list that does not scroll, inside
 * MyAccountsActivity. The list depends on remote config flags. Tapping a type first shows a
 * warning dialog, and only its button callback forwards the choice to the AddAccountListeners
 * callbacks. init must run first, and the caller must also set listeners, which init does not
 * assign.
 */
package ru.solvanor.beeline_wallet.activities.accounts

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.listeners.AddAccountListeners
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DialogUtils

class AddAccount : OnAdapterItemClickListener<AccountType> {
    lateinit var listeners: AddAccountListeners
    private lateinit var accountTypesAdapter: AccountTypesAdapter
    private lateinit var context: Context
    private lateinit var disposables: CompositeDisposable

    /**
     * ELCART calls addElcart, while VISA and MASTERCARD share addVisaOrMasterCard; any other type
     * does nothing.
     */
    private fun addCard(item: AccountType) {
        when (item) {
            AccountType.ELCART -> listeners.addElcart()
            AccountType.MASTERCARD -> listeners.addVisaOrMasterCard()
            AccountType.VISA -> listeners.addVisaOrMasterCard()
            else -> {
            }
        }
    }

    /**
     * With elcartDisabled true and visaDisabled false the list is [VISA, MASTERCARD]; with both
     * flags set it is empty.
     */
    private fun initData() {
        val items = mutableListOf<AccountType>()
        if (!RemoteConfigs.elcartDisabled) {
            items.add(AccountType.ELCART)
        }
        if (!RemoteConfigs.visaDisabled) {
            items.add(AccountType.VISA)
            items.add(AccountType.MASTERCARD)
        }


        accountTypesAdapter.items = items
        accountTypesAdapter.notifyItemsChanged()
    }

    private lateinit var addRecyclerView: RecyclerView

    /**
     * Assigns every private lateinit field that clicks later read, so no item can be clicked
     * before this runs.
     */
    fun init(activity: MyAccountsActivity, disposables: CompositeDisposable) {
        context = activity
        this.disposables = disposables
        accountTypesAdapter = AccountTypesAdapter()
        accountTypesAdapter.listener = this
        addRecyclerView = activity.findViewById(R.id.addRecyclerView)
        val layoutManager = CustomLayoutManager(activity.applicationContext)
        // Turns off vertical scrolling on the list itself through CustomLayoutManager's flag.
        layoutManager.isScrollEnabled = false
        layoutManager.isSmoothScrollbarEnabled = false
        addRecyclerView.layoutManager = layoutManager

        addRecyclerView.adapter = accountTypesAdapter

        initData()
    }

    /**
     * The chosen card type is held by the dialog callback and used only when the dialog's button
     * is pressed.
     */
    override fun onAdapterItemClick(item: AccountType) {
        DialogUtils.showAlertDialog(context, context.getString(R.string.attention), context.getString(R.string.your_card_must_have_online_aquiring), object : DialogListener {
            override fun onButtonClick() {
                addCard(item)
            }
        })
    }

    // Layout manager whose vertical scrolling can be switched off
    class CustomLayoutManager(context: Context?) : LinearLayoutManager(context) {
        /**
         * Defaults to true, so the manager scrolls like a plain LinearLayoutManager until this is
         * switched off.
         */
        var isScrollEnabled = true

        override fun canScrollVertically(): Boolean {
            // Scrolling needs both the flag and the normal vertical check, so setting the flag to
            // false always blocks it.
            return isScrollEnabled && super.canScrollVertically()
        }
    }
}
