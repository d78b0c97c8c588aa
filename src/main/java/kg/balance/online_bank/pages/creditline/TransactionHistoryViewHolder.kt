/*
 * Fills one transaction-history row. The four TextViews are looked up once per inflated row. bind
 * writes the formatted sum, the day count as a plural, the creation date, and a status badge whose
 * background, text colour and label all come from the transaction's state.
 */
package kg.balance.online_bank.pages.creditline

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import kg.balance.madinadesign.recycler.ClickableHolderListener
import kg.balance.madinadesign.recycler.ClickableViewHolder
import kg.balance.online_bank.R
import kg.balance.online_bank.models.Transaction
import kg.balance.online_bank.utils.DateUtil

class TransactionHistoryViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    val appSum = view.findViewById<TextView>(R.id.transactionSum)
    val appTerm = view.findViewById<TextView>(R.id.transactionTerm)
    val appDate = view.findViewById<TextView>(R.id.transactionDate)
    val appStatus = view.findViewById<TextView>(R.id.transactionStatus)

    @SuppressLint("ResourceType")
    fun bind(transaction: Transaction?) {
        // A null item leaves the row's views untouched, so the row keeps whatever text it last
        // showed.
        if (transaction == null) {
            return
        }

        // Longer sums get a space between each group of three digits, counted from the right
        if (transaction.sum.toString().length > 4) {
            // For example, a sum of 12500 is split into "12" and "500" and becomes "12 500" inside
            // the s_soms string.
            appSum.text = appSum.context.resources.getString(
                R.string.s_soms,
                transaction.sum.toString().reversed().chunked(3).joinToString(" ").reversed()
            )
        } else {
            appSum.text = appSum.context.resources.getString(
                R.string.s_soms,
                transaction.sum.toString()
            )
        }
        // The day count is passed twice: once to choose the plural form and once as the number put
        // into it.
        appTerm.text = appTerm.context.resources.getQuantityString(R.plurals.d_days, transaction.days, transaction.days)
        appDate.text = DateUtil.formatDate(transaction.createdDate())
        appStatus.setBackgroundResource(transaction.state.bg)
        appStatus.setTextColor(appStatus.context.resources.getColor(transaction.state.textColor))
        appStatus.setText(transaction.state.text)
    }
}
