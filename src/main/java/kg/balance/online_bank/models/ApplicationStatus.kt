/*
 * Maps each application status to the text color, badge drawable and label string used to display
 * it.
 */
package kg.balance.online_bank.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kg.balance.online_bank.R

enum class ApplicationStatus(
  @ColorRes val textColor: Int,
  @DrawableRes val bg: Int,
  @StringRes val text: Int
) {
  NEW(R.color.invertedTextColor, R.drawable.credit_new_badge, R.string.tr_status_new),
  ACTIVE(R.color.invertedTextColor, R.drawable.credit_active_badge, R.string.tr_status_active),
  UNDER_CONSIDERATION(
    R.color.invertedTextColor,
    R.drawable.credit_unknown_badge,
    R.string.tr_status_consideration
  ),
  REJECTED(R.color.invertedTextColor, R.drawable.credit_rejected_badge, R.string.tr_status_rejected),
  /**
   * From here on, statuses share the secondary text color and the paid-off badge and differ only
   * in their label; the statuses above use the inverted text color.
   */
  PAID_OFF(R.color.secondaryTextColor, R.drawable.credit_paid_off_badge, R.string.transaction_paid_off),
  CLOSED(R.color.secondaryTextColor, R.drawable.credit_paid_off_badge, R.string.tr_status_closed),
  CANCELED(R.color.secondaryTextColor, R.drawable.credit_paid_off_badge, R.string.tr_status_canceled);
}
