/*
 * Connects LoanApplication items to RecyclerView rows. onCreateViewHolder inflates
 * credit_history_item and builds a holder with this adapter as its click listener. onBind passes
 * the item at that position to the holder's bind.
 */
package kg.balance.online_bank.pages.credit

import android.view.LayoutInflater
import android.view.ViewGroup

import kg.balance.madinadesign.recycler.ClickableRecyclerAdapter
import kg.balance.online_bank.R
import kg.balance.online_bank.models.LoanApplication

class ApplicationsHistoryAdapter :
    ClickableRecyclerAdapter<LoanApplication, ApplicationHistoryViewHolder>() {
    override fun onBind(holder: ApplicationHistoryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ApplicationHistoryViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself, and passing parent
        // still gives the row its layout params.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.credit_history_item, parent, false)
        return ApplicationHistoryViewHolder(view, this)
    }

}
