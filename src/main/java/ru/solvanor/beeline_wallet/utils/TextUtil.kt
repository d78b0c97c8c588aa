/*
 * String helpers for display and input checks. They capitalise, pick a Russian plural form,
 * validate emails, links and Latin text, shorten with an ellipsis and group thousands with spaces.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.util.Patterns
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object TextUtil {

    fun capitalize(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        // Only the first character is upper-cased, in the default locale; the rest is kept.
        return text.substring(0, 1).uppercase(Locale.getDefault()) + text.substring(1)
    }

    /**
     * Russian plural rule: 1, 21, 31... take [one]; 2-4, 22-24... take [few]; the rest (and 11-14)
     * take [many].
     */
    @JvmStatic
    fun getQuantityString(context: Context?, one: Int, few: Int, many: Int, count: Int): String {
        // abs lets negative counts take the same form as positive ones, e.g. -21 picks one.
        val n = Math.abs(count)
        val res = when {
            // Worked cases: 21 has 21%10=1 and 21%100=21, so it takes one. 11 fails this test;
            // 11%10 is not in 2..4, so it takes many. 23 takes few.
            n % 10 == 1 && n % 100 != 11 -> one
            n % 10 in 2..4 && n % 100 !in 12..14 -> few
            else -> many
        }
        // A null context yields an empty string.
        return context?.getString(res) ?: ""
    }

    @JvmStatic
    fun isEmailValid(email: CharSequence?): Boolean {
        // Surrounding whitespace is trimmed before matching.
        return !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    }

    fun isOnlyLatinAndNumbers(text: CharSequence?): Boolean {
        return !text.isNullOrEmpty() && text.matches(Regex("[A-Za-z0-9]+"))
    }

    @JvmStatic
    fun isValidLink(link: String?): Boolean {
        return !link.isNullOrBlank() && Patterns.WEB_URL.matcher(link.trim()).matches()
    }

    fun shorten(text: String?, maxLength: Int): String {
        if (text == null) return ""
        // Longer text is cut to maxLength-1 characters, trailing spaces are trimmed and an
        // ellipsis is added. For example, "Hello world" with 6 becomes "Hello…". maxLength must be
        // at least 1.
        return if (text.length > maxLength) text.substring(0, maxLength - 1).trimEnd() + "…" else text
    }

    /**
     * 30000 becomes "30 000".
     */
    fun thousands(value: Number): String {
        val symbols = DecimalFormatSymbols(Locale.getDefault())
        symbols.groupingSeparator = ' '
        // Keeps up to two decimals and drops trailing zeros. The decimal separator comes from the
        // default locale, e.g. 1234.5 becomes "1 234.5" where it is a dot.
        return DecimalFormat("#,###.##", symbols).format(value)
    }
}
