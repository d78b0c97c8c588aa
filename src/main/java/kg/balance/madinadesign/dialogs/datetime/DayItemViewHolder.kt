/*
 * Renders one calendar cell. bind(String) shows plain text with no background, for blank padding
 * cells and weekday labels. bind(Date, ...) shows the day number, colours it by whether it falls
 * in the shown month, and draws a selected or today background.
 */
package kg.balance.madinadesign.dialogs.datetime

import android.view.View
import android.widget.TextView
import kg.balance.madinadesign.R
import kg.balance.madinadesign.recycler.ClickableHolderListener
import kg.balance.madinadesign.recycler.ClickableViewHolder
import java.util.Date

class DayItemViewHolder(view: View, listener: ClickableHolderListener) : ClickableViewHolder(view, listener) {

    val label: TextView = view.findViewById(R.id.label)
    val frame: View = view.findViewById(R.id.frame)

    fun bind(text: String) {
        label.text = text
        frame.background = null
    }

    fun bind(date: Date, month: Int, today: Boolean, selected: Boolean) {
        label.text = date.date.toString()
        if (date.month == month) {
            label.setTextColor(label.context.resources.getColor(R.color.primaryTextColor))
        } else label.setTextColor(label.context.resources.getColor(R.color.secondaryTextColor))

        // Selection wins over today, and its black text overrides the month colour set above.
        if (selected) {
            frame.setBackgroundResource(R.drawable.date_picker_selected_bg)
            label.setTextColor(label.context.resources.getColor(R.color.black))
        } else if (today) frame.setBackgroundResource(R.drawable.date_picker_today_bg)
        else frame.background = null
    }

}
