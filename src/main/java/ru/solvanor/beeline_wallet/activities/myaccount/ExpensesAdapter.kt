/*
 * Binds a list of Expenses to rows. onCreateViewHolder inflates expenses_item and gives each
 * holder the adapter as its click listener. onBind hands the item at the row's position to the
 * holder's bind.
 */
package ru.solvanor.beeline_wallet.activities.myaccount

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.Expenses
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class ExpensesAdapter: ClickableRecyclerAdapter<Expenses,ExpensesItemViewHolder>(),
ClickableHolderListener{

    override fun onBind(holder: ExpensesItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpensesItemViewHolder {
        val holderView = LayoutInflater.from(parent.context)
            .inflate(R.layout.expenses_item, parent, false)

        // Passing this works because the adapter itself implements ClickableHolderListener.
        return ExpensesItemViewHolder(holderView, this)
    }
}
