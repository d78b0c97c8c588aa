/*
 * Shows the user's payment methods with MyAccountViewHolder. It passes itself as the row click
 * listener and forwards optionsListener to each holder for the options icon. Only VISA, MASTERCARD
 * and ELCART rows are bound as deletable.
 */
package ru.solvanor.beeline_wallet.activities.accounts

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.extensions.isIn
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener

class MyAccountsAdapter(val optionsListener: OnItemClickListener) : ClickableRecyclerAdapter<PaymentMethod, MyAccountViewHolder>() {
    override fun onBind(holder: MyAccountViewHolder, position: Int) {
        val item = items[position]
        // For example, a BEELINE item gives false, so its options icon stays hidden.
        val supporsDeleteOption = item.type.isIn(listOf(AccountType.VISA, AccountType.MASTERCARD, AccountType.ELCART))
        holder.bind(item, supporsDeleteOption)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAccountViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.my_account_item_view, parent, false)
        return MyAccountViewHolder(itemView, this, optionsListener)
    }
}
