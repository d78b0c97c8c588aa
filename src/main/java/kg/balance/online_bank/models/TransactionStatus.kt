/*
 * Maps each transaction state to the text colour, badge drawable and label string used to render
 * it.
 */
package kg.balance.online_bank.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import kg.balance.online_bank.R

enum class TransactionStatus(@ColorRes val textColor: Int,
                             @DrawableRes val bg: Int,
                             @StringRes val text: Int) {
    /**
     * The first four states share the inverted text colour, each with its own badge;
     * UNDER_CONSIDERATION uses the unknown badge.
     */
    NEW(R.color.invertedTextColor, R.drawable.credit_new_badge, R.string.tr_status_new),
    ACTIVE(R.color.invertedTextColor, R.drawable.credit_active_badge, R.string.tr_status_active),
    UNDER_CONSIDERATION(R.color.invertedTextColor, R.drawable.credit_unknown_badge, R.string.tr_status_consideration),
    REJECTED(R.color.invertedTextColor, R.drawable.credit_rejected_badge, R.string.tr_status_rejected),
    /**
     * PAID_OFF, CLOSED and CANCELED share the secondary text colour and the paid-off badge,
     * differing only in label.
     */
    PAID_OFF(R.color.secondaryTextColor, R.drawable.credit_paid_off_badge, R.string.transaction_paid_off),
    CLOSED(R.color.secondaryTextColor, R.drawable.credit_paid_off_badge, R.string.tr_status_closed),
    CANCELED(R.color.secondaryTextColor, R.drawable.credit_paid_off_badge, R.string.tr_status_canceled)
}
