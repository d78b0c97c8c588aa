/*
 * Binds a company's icon, name and working schedule into views looked up once at construction. The
 * icon resource comes from the company's CompanyInstance, and the name and schedule come from the
 * Company itself.
 */
package kg.balance.online_bank.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kg.balance.online_bank.R
import kg.balance.online_bank.models.Company

class CompanyInfoViewHolder(private val view: View) {

    private val icon: ImageView = view.findViewById(R.id.companyIcon)
    private val name: TextView = view.findViewById(R.id.companyName)
    private val schedule: TextView = view.findViewById(R.id.companySchedule)

    fun bind(company: Company) {
        val instance = company.companyInstance
        icon.setImageResource(instance.icon)
        name.text = company.name
        schedule.text = company.workingTime
    }

}
