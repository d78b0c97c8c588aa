/*
 * Fills one row of the loan application history list from a LoanApplication. The four view lookups
 * run once per holder, and bind overwrites every field on each call, so a recycled row keeps
 * nothing from its previous item. Clicks are handled by ClickableViewHolder with the given
 * listener.
 */
package kg.balance.online_bank.pages.credit

import android.view.View
import android.widget.TextView

import kg.balance.madinadesign.recycler.ClickableHolderListener
import kg.balance.madinadesign.recycler.ClickableViewHolder
import kg.balance.online_bank.R
import kg.balance.online_bank.models.LoanApplication
import kg.balance.online_bank.utils.DateUtil

class ApplicationHistoryViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {
    val appSum: TextView = view.findViewById(R.id.applicationSum)
    val appTerm: TextView = view.findViewById(R.id.applicationTerm)
    val appDate: TextView = view.findViewById(R.id.applicationDate)
    val appStatus: TextView = view.findViewById(R.id.applicationStatus)

    fun bind(application: LoanApplication) {
        appSum.text = application.sum.toString()
        // A positive day count is shown as a plural string, with days passed both to pick the
        // plural form and as the format argument. A count of zero or less shows the formatted end
        // date instead.
        if (application.days > 0) {
            appTerm.text = appTerm.context.resources.getQuantityString(
                R.plurals.d_days,
                application.days, application.days
            )
        } else {
            appTerm.text = DateUtil.formatDate(application.endDate())
        }
        appDate.text = DateUtil.formatDate(application.createdDate())
        // The status supplies the background, text colour and label, so all three are reset
        // together on every bind.
        appStatus.setBackgroundResource(application.status.bg)
        appStatus.setTextColor(appStatus.context.resources.getColor(application.status.textColor))
        appStatus.setText(application.status.text)
    }
}
