/*
 * Models a duration as days, months or years, where each variant converts itself to an approximate
 * day count and formats a localized plural label from Android quantity-string resources.
 */
package kg.balance.online_bank.models.terms

import android.content.Context
import kg.balance.online_bank.R

sealed class Term {
    /**
     * Shared by all variants and defaults to 0; in the shown code only the days() builder sets it.
     */
    var minimalSum: Int = 0

    abstract fun toDays(): Int

    abstract fun str(context: Context): String

    class Days(val days: Int) : Term() {
        override fun toDays(): Int = days

        /**
         * The count both picks the plural form and fills the format argument.
         */
        override fun str(context: Context): String =
            context.resources.getQuantityString(R.plurals.d_days, days, days)
    }
    class Months(val months: Int) : Term() {
        /**
         * A month counts as a flat 30 days, so Months(3) gives 90.
         */
        override fun toDays(): Int = months * 30

        override fun str(context: Context): String =
            context.resources.getQuantityString(R.plurals.d_months, months, months)
    }
    class Years(val years: Int) : Term() {
        /**
         * Leap days are ignored, so Years(2) gives 730.
         */
        override fun toDays(): Int = years * 365

        override fun str(context: Context): String =
            context.resources.getQuantityString(R.plurals.d_years, years, years)
    }
}
