/*
 * Binds a history row for money received. It runs the base binding with repay forced off, then
 * changes the requisite label to the sender string and shows the sender's contact name. It falls
 * back to the unknown string when the account is null, and afterwards hides the repay button, bill
 * and bill title whatever the base set.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.HistoryInfo
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.utils.ContactNamesUtils

class HistoryIncomingItemViewHolder(
    itemView: View,
    listener: ClickableHolderListener,
    repayListener: ClickableHolderListener
) : HistoryItemViewHolder(itemView, listener, repayListener, false) {

    private val requisiteLabel: TextView

    init {
        requisiteLabel = itemView.findViewById(R.id.history_item_requisite_label)
        requisiteLabel.setText(R.string.sender)
    }

    @SuppressLint("DefaultLocale")
    override fun setHistoryItem(historyItem: HistoryInfo, repayBlocked: Boolean) {
        // Passes true, so the base always hides repay; this method's own repayBlocked argument is
        // not used.
        super.setHistoryItem(historyItem, true)
        val sender: String? = historyItem.account
        if (sender != null) {
            getNumber().text = ContactNamesUtils.getName(sender)
        } else {
            getNumber().setText(R.string.unknown)
        }

        getRepayBtn().visibility = View.GONE
        getBillTitle().visibility = View.GONE
        getBill().visibility = View.GONE

    }

}
