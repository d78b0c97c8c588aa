/*
 * Fills one loan card view from a LoanApplication and its company, hiding the whole card unless
 * the application is ACTIVE. Child views are looked up once at construction. bind can be called
 * repeatedly to refresh the same card. The pay button calls the onPayClick callback supplied by
 * the owner.
 */
package kg.balance.online_bank.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import kg.balance.online_bank.R
import kg.balance.online_bank.models.ApplicationStatus
import kg.balance.online_bank.models.CompanyInstance
import kg.balance.online_bank.models.LoanApplication
import kg.balance.online_bank.utils.DateUtil

class ActiveCreditLineViewHolder(private val view: View, private val onPayClick: () -> Unit) {

    private val dateOfIssue: TextView = view.findViewById(R.id.dateOfIssue)
    private val dateOfEnd: TextView = view.findViewById(R.id.dateOfEnd)
    private val issuedSum: TextView = view.findViewById(R.id.issuedSum)
    private val term: TextView = view.findViewById(R.id.term)
    private val termLabel: TextView = view.findViewById(R.id.termLabel)
    private val title: TextView = view.findViewById(R.id.title)
    private val payBtn: View = view.findViewById(R.id.payBtn)

    /**
     * Integer division drops the remainder: 730 days gives "2 years", 400 gives "1 year", and 30
     * stays "30 days".
     */
    private fun getTermString(context: Context, days: Int): String {
        return if (days >= 365) {
            val years = days / 365
            context.resources.getQuantityString(R.plurals.d_years, years, years)
        } else {
            context.resources.getQuantityString(R.plurals.d_days, days, days)
        }
    }

    fun bind(application: LoanApplication, company: CompanyInstance, creditLine: Boolean = true) {
        if (application.status == ApplicationStatus.ACTIVE) {
            view.visibility = View.VISIBLE
            dateOfIssue.text = DateUtil.formatDate(application.createdDate())
            dateOfEnd.text = DateUtil.formatDate(application.endDate())
            term.text = getTermString(term.context, application.days)
            // The term text is still set when days is zero or less, but the term and its label are
            // hidden.
            term.visibility = if (application.days > 0) View.VISIBLE else View.GONE
            termLabel.visibility = if (application.days > 0) View.VISIBLE else View.GONE
            // For DOSCREDO the amount's digits are grouped in threes with spaces, so an amount
            // printing as 12000 shows as "12 000".
            issuedSum.text = if (company == CompanyInstance.DOSCREDO) {
                term.context.getString(
                    R.string.s_soms,
                    application.amount()
                        .toString()
                        .replace(Regex("(\\d)(?=(\\d{3})+$)"), "\$1 ")
                )
            } else {
                term.context
                    .getString(R.string.d_soms, application.amount())
            }
            // The button is hidden once availableSum covers the amount, or when the company has no
            // serviceCode. With amount 10000, availableSum 4000 and a serviceCode set, it is
            // visible.
            payBtn.visibility =
                if (application.availableSum >= application.amount() || company.serviceCode == null) View.GONE else View.VISIBLE
            // Each bind replaces the previous listener, so only one click handler is active.
            payBtn.setOnClickListener { onPayClick() }
        } else view.visibility = View.GONE
        // The title is set whatever the status, even when the card is hidden.
        if (creditLine) title.setText(R.string.credit_line)
        else title.setText(R.string.credit)
    }

}
