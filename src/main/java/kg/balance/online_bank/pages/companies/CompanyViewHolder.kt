/*
 * Fills one company row with its name, instance icon, annual rate, credit limit and two badges.
 * The rate block is hidden when no loan percent is known. The limit comes from the instance's
 * fixed maximum when that is non-zero, and otherwise from the finance condition's maximum
 * application sum.
 */
package kg.balance.online_bank.pages.companies

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import kg.balance.madinadesign.recycler.ClickableHolderListener
import kg.balance.madinadesign.recycler.ClickableViewHolder
import kg.balance.online_bank.R
import kg.balance.online_bank.models.Company
import kg.balance.online_bank.models.CompanyInstance

class CompanyViewHolder(view: View, listener: ClickableHolderListener): ClickableViewHolder(view, listener) {
  val title = view.findViewById<TextView>(R.id.title)
  val ratesBlock = view.findViewById<View>(R.id.ratesBlock)
  val annualRate = view.findViewById<TextView>(R.id.annualRate)
  val companyIcon = view.findViewById<ImageView>(R.id.companyIcon)
  val limit = view.findViewById<TextView>(R.id.limit)
  val incomeStatement = view.findViewById<TextView>(R.id.incomeStatement)
  val creditLineIndicator = view.findViewById<View>(R.id.creditLineIndicator)

  @SuppressLint("StringFormatMatches")
  fun bind(company: Company) {
    val instance = company.companyInstance

    title.text = company.name

    companyIcon.setImageResource(instance.icon)

    if (company.financeCondition?.loanPercent == null) ratesBlock.visibility = View.GONE else {
      ratesBlock.visibility = View.VISIBLE
      annualRate.text = "${company.financeCondition?.loanPercent}%"
    }

    if (instance.maxAmount != 0) {
      // Inserts a space after the first two digits, so a maxAmount of 50000 becomes "50 000" in
      // the up-to string.
      val limitAmountString = "${instance.maxAmount.toString().substring(0, 2)} ${instance.maxAmount.toString().substring(2)}"

      limit.text = limit.context.getString(R.string.up_to_s_s, limitAmountString)
    } else {
      // Splits the application sum after its first two characters
      val maxSumString = company.financeCondition?.maxApplicationSum?.toString()
      val limitAmountString = if (maxSumString == null || maxSumString.length < 2) maxSumString
        else "${maxSumString.substring(0, 2)} ${maxSumString.substring(2)}"

      limit.text = limit.context.getString(R.string.up_to_s_s, limitAmountString ?: 0F)
    }

    creditLineIndicator.visibility = if (instance.creditLine) View.VISIBLE else View.GONE
    incomeStatement.visibility = if (!instance.needIncomeStatement) View.GONE else View.VISIBLE

    // This check must stay after the needIncomeStatement assignment, so that for DOSCREDO the
    // badge is hidden whatever the instance flag says. If it ran first, that assignment would
    // overwrite it.
    if (CompanyInstance.getByCode(company.code) == CompanyInstance.DOSCREDO)
      incomeStatement.visibility = View.GONE
  }
}
