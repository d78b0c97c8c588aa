/*
 * Lists Section items through SectionViewHolder, with the adapter itself as click listener, and
 * marks each row checked from the map.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.view.LayoutInflater
import android.view.ViewGroup

import java.util.HashMap

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.identification.Section

class SectionsAdapter(var map: HashMap<Section, Boolean>) : ClickableRecyclerAdapter<Section, SectionViewHolder>() {
    override fun onBind(holder: SectionViewHolder, position: Int) {
        val item = items[position]
        // A section missing from the map is shown unchecked; the lookup relies on Section's equals
        // and hashCode.
        val isChecked = map[item]

        holder.bind(item, isChecked ?: false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false)
        return SectionViewHolder(view, this)
    }
}
