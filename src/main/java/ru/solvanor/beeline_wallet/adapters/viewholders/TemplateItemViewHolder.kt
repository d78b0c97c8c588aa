/*
 * Binds a saved payment template row: name, service name, service icon, and markers for
 * auto-payment and edit mode. The icon URL is a string resource with the service image path
 * appended. Edit mode shows the options icon and the next-repeat date. Tapping the options icon is
 * reported to the listener as onItemLongClick with the row position.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class TemplateItemViewHolder(itemView: View, listener: ClickableHolderListener) : ClickableViewHolder(itemView, listener) {

    private val title: TextView = itemView.findViewById(R.id.template_item_title)
    private val subtitle: TextView = itemView.findViewById(R.id.template_item_subtitle)
    private val icon: ImageView = itemView.findViewById(R.id.template_item_image)
    private val nextRepeat = itemView.findViewById<TextView>(R.id.template_next_repeat_date)
    private val autoPaymentIcon = itemView.findViewById<View>(R.id.template_autopayment_icon)
    private val optionsIcon = itemView.findViewById<View>(R.id.templateOptionsIcon)


    init {
        // adapterPosition is read when the icon is tapped, so the position is still current after
        // rows move.
        optionsIcon.setOnClickListener { listener.onItemLongClick(adapterPosition) }
    }

    fun bind(paymentTemplate: PaymentTemplate, isEdit: Boolean) {
        title.text = paymentTemplate.name
        subtitle.text = paymentTemplate.service.name
        Glide.with(icon.context)
                .load(icon.context.getString(R.string.icon_adress_show) + paymentTemplate.service.imagePath)
                .into(icon)
        // The isEdit branch below sets all three of these views again in both modes, so this GONE
        // and the auto-payment if/else just after it never decide what is finally shown.
        nextRepeat.visibility = View.GONE
        if (paymentTemplate.repeated) {
            autoPaymentIcon.visibility = View.VISIBLE
        } else {
            autoPaymentIcon.visibility = View.GONE
        }
        // In both modes the auto-payment icon follows the repeated flag, and a hidden icon is
        // INVISIBLE here. INVISIBLE keeps the space, so rows keep one layout when leaving edit mode.
        if (isEdit) {
            optionsIcon.visibility = View.VISIBLE
            nextRepeat.visibility = View.VISIBLE
            autoPaymentIcon.visibility = if (paymentTemplate.repeated) View.VISIBLE else View.INVISIBLE
        } else {
            optionsIcon.visibility = View.INVISIBLE
            nextRepeat.visibility = View.INVISIBLE
            autoPaymentIcon.visibility = if (paymentTemplate.repeated) View.VISIBLE else View.INVISIBLE
        }
    }
}
