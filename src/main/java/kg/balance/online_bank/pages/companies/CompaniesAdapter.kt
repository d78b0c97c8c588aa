/*
 * Feeds companies into a list: each row is inflated from the company item layout into a
 * CompanyViewHolder that reports clicks through this adapter, and binding passes items[position]
 * to that holder.
 */
package kg.balance.online_bank.pages.companies

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kg.balance.madinadesign.recycler.ClickableRecyclerAdapter
import kg.balance.online_bank.R
import kg.balance.online_bank.models.Company

class CompaniesAdapter : ClickableRecyclerAdapter<Company, CompanyViewHolder>() {
  override fun onBind(holder: CompanyViewHolder, position: Int) = holder.bind(items[position])
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyViewHolder =
    CompanyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.company_item, parent, false), this)
}
