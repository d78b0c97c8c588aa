/*
 * Holds the views of one payment history row and fills them from a HistoryInfo. The constructor
 * looks up every child view once. It sends row clicks to listener and repay taps to repayListener,
 * and both report the adapter position. setHistoryItem sets the text and the visibility of each
 * optional part in both branches, so calling it on every bind clears state left by a recycled row.
 * Subclasses call it first and then adjust the result through the protected getters.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.HistoryInfo
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.utils.ContactNamesUtils
import ru.solvanor.beeline_wallet.utils.ServicesUtil

open class HistoryItemViewHolder(
    itemView: View,
    val listener: ClickableHolderListener,
    val repayListener: ClickableHolderListener,
    val repayAvailable: Boolean
) : RecyclerView.ViewHolder(itemView) {

    private val txtServiceName: TextView
    private val txtDate: TextView
    private val txtBill: TextView
    private val txtPaymentSource: TextView
    private val txtComment: TextView

    private val paymentMethodTitle: TextView
    private val commentTitle: TextView

    private val txtNumber: TextView
    private val txtSumm: TextView
    private val repayBtn: View
    private val cashback: TextView
    private val cashbackValue: TextView
    private val billTitle: TextView


    init {
        itemView.apply {
            this@HistoryItemViewHolder.txtServiceName = findViewById(R.id.operationServiceName)
            txtBill = findViewById(R.id.operationBill)
            txtDate = findViewById(R.id.operationDate)
            txtPaymentSource = findViewById(R.id.operationPaymentMethod)
            txtComment = findViewById(R.id.operationComment)
            txtNumber = findViewById(R.id.operationRequisite)
            repayBtn = findViewById(R.id.history_item_repay)
            txtSumm = findViewById(R.id.operationSum)
            paymentMethodTitle = findViewById(R.id.operationPaymentMethodTitle)
            commentTitle = findViewById(R.id.operationCommentTitle)
            cashback = findViewById(R.id.cashBack)
            cashbackValue = findViewById(R.id.cashBackValue)
        }

        billTitle = itemView.findViewById(R.id.operationBillTitle)

        // adapterPosition is read when the click happens, so the listener gets the row's current
        // position rather than its position when the holder was created.
        itemView.setOnClickListener { listener.onItemClick(adapterPosition) }
        repayBtn.setOnClickListener { repayListener.onItemClick(adapterPosition) }
        // Only turns the button on here; setHistoryItem decides the final visibility for each
        // item.
        if (repayAvailable) repayBtn.visibility = View.VISIBLE
    }

    /**
     * Returns the first six characters, or an empty string for shorter names, e.g. "Frunze water"
     * gives "Frunze" and "Fru" gives "". It is used only for the prefix check in setHistoryItem.
     */
    private fun getFrunzeName(name: String): String {
        return if (name.length >= 6) {
            name.substring(0, 6)
        } else {
            ""
        }
    }

    protected fun getBillTitle(): TextView{
        return billTitle;
    }

    protected fun getRepayBtn(): View {
        return repayBtn;
    }

    protected fun getBill(): TextView {
        return txtBill;
    }

    protected fun getNumber(): TextView {
        return txtNumber;
    }

    @SuppressLint("DefaultLocale")
    open fun setHistoryItem(historyItem: HistoryInfo, repayBlocked: Boolean) {
        txtServiceName.text = historyItem.serviceName
        // Expects a non-null date of at least 16 characters; a null date leaves the field empty.
        txtDate.text = historyItem.createdDate?.substring(0, 16)
        txtNumber.text = ContactNamesUtils.getName(historyItem.destination)
        // Locale.US always gives a dot decimal separator, e.g. an amount of 1234.5 shows as
        // "1234.50 c.".
        txtSumm.text = String.format(Locale.US,"%.2f c.", historyItem.amount)
        txtBill.text = historyItem.bill;

        // Both branches set visibility so a recycled row never shows cashback from an earlier
        // item.
        if (historyItem.cashbackAmount != null) {
            cashback.visibility = View.VISIBLE
            cashbackValue.visibility = View.VISIBLE
            cashbackValue.text = historyItem.cashbackAmount.toString()
        } else {
            cashback.visibility = View.GONE
            cashbackValue.visibility = View.GONE
        }

        // Repay stays hidden when this holder was built without repay or the caller blocks it;
        // otherwise the service lookup below decides.
        if (!repayAvailable || repayBlocked) {
            repayBtn.visibility = View.GONE
        } else {
            // On this path serviceId must be non-null, or the !! throws.
            val service = ServicesUtil.getServiceById(historyItem.serviceId!!)
            // Repay is not offered for category 18 services or services named "Frunze..."
            if ((service?.categoryId != null && service.categoryId == 18) || getFrunzeName(historyItem.serviceName) == "Frunze") {
                repayBtn.visibility = View.GONE
            } else {
                repayBtn.visibility = View.VISIBLE
            }
        }

        if (historyItem.paymentMethod != null) {
            txtPaymentSource.visibility = View.VISIBLE
            paymentMethodTitle.visibility = View.VISIBLE
            // nameRes is a string resource id, resolved with the row's own context.
            txtPaymentSource.text =
                itemView.context.getString(historyItem.paymentMethod!!.nameRes)
        } else {
            txtPaymentSource.visibility = View.GONE
            paymentMethodTitle.visibility = View.GONE
        }

        // Null, empty and whitespace-only comments all hide both the title and the text.
        if (historyItem.comment.isNullOrBlank()) {
            commentTitle.visibility = View.GONE
            txtComment.visibility = View.GONE
        } else {
            commentTitle.visibility = View.VISIBLE
            txtComment.visibility = View.VISIBLE
            txtComment.text = historyItem.comment
        }
    }

}
