/*
 * Lists Section items in a recycler, with each row's checkmark taken from the map. A section
 * missing from the map is shown as not filled, and the adapter passes itself to each holder as its
 * click listener.
 */
package kg.balance.online_bank.pages.client

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.HashMap

import kg.balance.madinadesign.recycler.ClickableRecyclerAdapter
import kg.balance.online_bank.R
import kg.balance.online_bank.models.Section

/**
 * Because map is a var, it can be replaced, but rows pick up the new values only when they are
 * bound again.
 */
class SectionsAdapter(var map: HashMap<Section, Boolean>) : ClickableRecyclerAdapter<Section, SectionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        return SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.client_info_section, parent, false), this)
    }

    override fun onBind(holder: SectionViewHolder, position: Int) {
        val section = items[position]
        holder.bind(section, map[section] ?: false)
    }
}
