/*
 * Shows a fixed list of weekday labels, given at construction, as plain-text cells. It uses the
 * same day-cell layout and holder as the date grid, binding each cell with bind(String), so no
 * cell gets a background.
 */
package kg.balance.madinadesign.dialogs.datetime

import android.view.LayoutInflater
import android.view.ViewGroup
import kg.balance.madinadesign.R
import kg.balance.madinadesign.recycler.ClickableRecyclerAdapter

class WeekDaysAdapter(values: Array<String>) : ClickableRecyclerAdapter<String, DayItemViewHolder>() {

    init {
        items = values.toList()
    }

    override fun onBind(holder: DayItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.date_picker_day_item, parent, false)
        return DayItemViewHolder(v, this)
    }
}
