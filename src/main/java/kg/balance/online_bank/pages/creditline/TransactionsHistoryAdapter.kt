/*
 * Adapter for the credit-line transaction history list. It inflates transaction_history_item rows
 * and hands each item to its holder's bind.
 */
package kg.balance.online_bank.pages.creditline

import android.view.LayoutInflater
import android.view.ViewGroup
import kg.balance.madinadesign.recycler.ClickableRecyclerAdapter
import kg.balance.online_bank.R
import kg.balance.online_bank.models.Transaction

class TransactionsHistoryAdapter : ClickableRecyclerAdapter<Transaction, TransactionHistoryViewHolder>() {

    override fun onBind(holder: TransactionHistoryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionHistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.transaction_history_item, parent, false)
        // The adapter itself is passed as the click listener, so row clicks are routed back
        // through ClickableRecyclerAdapter.
        return TransactionHistoryViewHolder(view, this)
    }
}
