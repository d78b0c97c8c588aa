/*
 * Row holder that stores its last bound ModerationItem for the click listener.
 */
package app.moderation.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kg.onoi.smart_sdk.models.ModerationItem

class ModerationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object
    var item: ModerationItem? = null
}
