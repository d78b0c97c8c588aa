/*
 * Click handler that forwards the holder's current item to the callback.
 */
package app.moderation.adapter

import android.view.View

class ModerationClickListener(
        private val holder: ModerationViewHolder,
        private val listener: ModerationItemCallback
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // For a set item, this passes only while isSuccessUpdated is false.
        if (holder.item == null || holder.item?.isSuccessUpdated?.not() != false) {
            listener.onItemSelected(holder.item!!)
        }
    }
}
