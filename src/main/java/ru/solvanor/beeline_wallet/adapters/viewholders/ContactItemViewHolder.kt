/*
 * Binds a PhoneNumber to a contact row with an initial, name, number and optional checkbox. It
 * extends RecyclerView.ViewHolder directly and handles only plain clicks, reporting the adapter
 * position, with no long-click handler.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.PhoneNumber
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class ContactItemViewHolder(itemView: View, listener: ClickableHolderListener,
                            val multipleSelection: Boolean) : RecyclerView.ViewHolder(itemView) {

    private var name: TextView
    private var number: TextView
    private var initials: TextView
    private var checkbox: CheckBox

    init {
        name = itemView.findViewById(R.id.contact_item_view_holder_name)
        number = itemView.findViewById(R.id.contact_item_view_holder_number)
        initials = itemView.findViewById(R.id.contact_item_view_holder_initials)

        checkbox = itemView.findViewById(R.id.contact_item_view_holder_checkbox)
        // Checkbox visibility is fixed once per holder from multipleSelection, so the adapter must
        // create holders in the mode it needs.
        checkbox.visibility = if(multipleSelection) View.VISIBLE else View.GONE

        itemView.setOnClickListener {
            listener.onItemClick(adapterPosition)
        }
    }

    fun bind(number: PhoneNumber) {
        if(number.name.isNotEmpty()) {
            initials.text = number.name[0].toString()
            name.text = number.name
        } else {
            initials.text = "-"
            name.setText(R.string.unnamed)
        }
        // The parameter shadows the number field, so "this" is needed to reach the TextView.
        this.number.text = number.number
        // In single-selection mode the hidden checkbox is left untouched and selected is ignored.
        if(multipleSelection) {
            checkbox.isChecked = number.selected
        }

    }
}
