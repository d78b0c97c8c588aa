/*
 * Lists ModerationItem rows, each with a title and an action button whose label and tint show
 * whether the item was successfully updated. Each holder stores its bound item, and the click
 * listener set once at creation reads it.
 */
package app.moderation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.ModerationItem
import kotlinx.android.synthetic.main.item_moderation.view.*

class ModerationAdapter(private val listener: ModerationItemCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<ModerationItem> = ArrayList()


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ModerationViewHolder).run {
            item = items[position]
            itemView.tv_type.setText(item!!.titleResId)
            // A null type gets the change label; any other type gets the rephoto label.
            itemView.btn_action.setText(when (item!!.type) {
                null -> R.string.change
                else -> R.string.rephoto
            })

            // Successful items get the done label and green tint; others keep the label set above
            // and get a red tint.
            val (titleResId, colorResId) = when {
                item!!.isSuccessUpdated -> R.string.done to R.color.md_green600
                else -> null to R.color.md_red800
            }

            itemView.btn_action.run {
                titleResId?.apply {
                    setText(context.getString(this))
                }
                setBackgroundTintList(ContextCompat.getColorStateList(context, colorResId))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_moderation, parent, false).let {
            ModerationViewHolder(it).apply {
                // The listener reads holder.item at click time, so a recycled holder reports its
                // latest item.
                itemView.btn_action.setOnClickListener(ModerationClickListener(this, listener))
            }
        }
    }

    override fun getItemCount() = items.size
}
