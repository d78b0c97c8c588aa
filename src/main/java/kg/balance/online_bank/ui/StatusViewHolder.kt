/*
 * Fills a status card (icon, title, subtitle) for one application status. The three child views
 * are looked up once from the given view. bind chooses the drawable and strings by status, and for
 * most statuses also by the flag that ClientPrefs.getDosOrNot() reads from the view's context. For
 * REJECTED, ACTIVE and CANCELED, alreadyShown hides the whole card instead. Any status without its
 * own branch is hidden. NEW and UNDER_CONSIDERATION are shown whatever alreadyShown is.
 */
package kg.balance.online_bank.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kg.balance.online_bank.R
import kg.balance.online_bank.models.ApplicationStatus
import kg.balance.online_bank.pages.client.ClientPrefs

class StatusViewHolder(private val view: View) {

    /**
     * These views are resolved once at construction, so the passed view must contain all three
     * ids. bind only changes their content and the card's visibility.
     */
    private val statusIcon = view.findViewById<ImageView>(R.id.statusIcon)
    private val statusTitle = view.findViewById<TextView>(R.id.statusTitle)
    private val statusSubtitle = view.findViewById<TextView>(R.id.statusSubtitle)

    /**
     * Every visible branch sets VISIBLE itself because an earlier bind may have left the card
     * GONE. For example, binding ACTIVE with alreadyShown true and then NEW shows the card again
     * with NEW's texts.
     */
    fun bind(status: ApplicationStatus, alreadyShown: Boolean) {
        when (status) {
            ApplicationStatus.NEW -> {
                view.visibility = View.VISIBLE
                statusIcon.setImageResource(R.drawable.ic_waiting)
                statusTitle.setText(R.string.application_sent)
                statusSubtitle.setText(R.string.you_will_be_notified_about_application_status)
            }

            ApplicationStatus.UNDER_CONSIDERATION -> {
                view.visibility = View.VISIBLE
                val context = view.context
                // A new ClientPrefs is built from the view's context on each bind. When the flag
                // is set, a status still under consideration is shown with the success icon and
                // approved title.
                if (ClientPrefs(context).getDosOrNot()) {
                    statusIcon.setImageResource(R.drawable.ic_success)
                    statusTitle.setText(R.string.application_approved)
                    statusSubtitle.setText(R.string.you_will_be_notified_about_application_status_dos)
                } else {
                    statusIcon.setImageResource(R.drawable.ic_waiting)
                    statusTitle.setText(R.string.application_sent)
                    statusSubtitle.setText(R.string.you_will_be_notified_about_application_status)
                }
            }

            ApplicationStatus.REJECTED -> {
                // When hidden, the card keeps whatever icon and texts an earlier bind set, since
                // only visibility changes here.
                if (alreadyShown) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_rejected)
                    val context = view.context
                    // The flag changes only the title and subtitle; the rejected icon is used in
                    // both cases.
                    if (ClientPrefs(context).getDosOrNot()) {
                        statusTitle.setText(R.string.application_canceled)
                        statusSubtitle.setText(R.string.after_one_month)
                    } else {
                        statusTitle.setText(R.string.application_rejected)
                        statusSubtitle.setText(R.string.you_can_try_another_time)
                    }
                }
            }

            ApplicationStatus.ACTIVE -> {
                if (alreadyShown) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_success)
                    val context = view.context
                    // Only the title depends on the flag; the success icon and subtitle are the
                    // same either way.
                    if (ClientPrefs(context).getDosOrNot()) {
                        statusTitle.setText(R.string.application_approved_dos)
                    } else {
                        statusTitle.setText(R.string.application_approved)
                    }
                    statusSubtitle.setText(R.string.you_can_pay_it_in_balance)
                }
            }

            ApplicationStatus.CANCELED -> {
                if (alreadyShown) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_rejected)
                    statusTitle.setText(R.string.application_rejected)
                    val context = view.context
                    if (ClientPrefs(context).getDosOrNot()) {
                        statusSubtitle.setText(R.string.you_can_try_another_time_dos)
                    } else {
                        statusSubtitle.setText(R.string.you_can_try_another_time)
                    }
                }
            }

            else -> view.visibility = View.GONE
        }
    }
}
