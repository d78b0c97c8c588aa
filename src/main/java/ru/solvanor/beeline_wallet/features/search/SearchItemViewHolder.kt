/*
 * Fills one service search row. bind loads the service image into the icon with Glide and sets the
 * name as the title. It shows the history marker only when fromHistory is set, then dims the row
 * for the payment method held by the holder.
 */
package ru.solvanor.beeline_wallet.features.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class SearchItemViewHolder(
    itemView: View,
    listener: ClickableHolderListener,
    val paymentMethod: PaymentMethod
) : ClickableViewHolder(itemView, listener) {

    val icon: ImageView = itemView.findViewById(R.id.imageSearch)
    val title: TextView = itemView.findViewById(R.id.textTitleSearch)
    val fromHistoryIcon: ImageView = itemView.findViewById(R.id.from_history_icon)

    fun bind(service: Service) {
        Glide.with(icon.context)
            .load(service.image)
            .into(icon)
        title.text = service.name
        // Both branches set visibility because RecyclerView reuses holders and a row would
        // otherwise keep the previous service's marker; GONE also frees the marker's layout space.
        if (service.fromHistory) {
            fromHistoryIcon.visibility = View.VISIBLE
        } else {
            fromHistoryIcon.visibility = View.GONE
        }
        checkServiceAvailability(service, icon, title, paymentMethod)
    }

    /**
     * Makes an additional check service availability
     */
    private fun checkServiceAvailability(
        service: Service,
        imgIcon: View,
        txtTitle: View,
        paymentMethod: PaymentMethod
    ) {
        // A row is dimmed if the service is unavailable or ServicesUtil reports it restricted for
        // this payment method. Alpha is set back to 1 otherwise, so a reused row does not stay
        // faded.
        if (!service.available || ServicesUtil.serviceIsRestricted(paymentMethod, service)) {
            imgIcon.alpha = 0.2f
            txtTitle.alpha = 0.2f
        } else {
            imgIcon.alpha = 1f
            txtTitle.alpha = 1f
        }
    }
}
