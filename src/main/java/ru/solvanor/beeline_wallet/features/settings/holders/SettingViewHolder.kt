/*
 * Base holder for the settings rows: its init attaches a whole-row click listener that sends
 * adapterPosition and the holder to onSettingClick, and subclasses add listeners on child views.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class SettingViewHolder(view: View, listener: OnSettingChangeListener): RecyclerView.ViewHolder(view) {
    init {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onSettingClick(adapterPosition, this@SettingViewHolder)
            }
        })
    }
}
