/*
 * Formats dates for display and API requests, and parses API and online-bank date strings, through
 * four SimpleDateFormat instances shared by every caller of this singleton.
 */
package kg.balance.online_bank.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    private val onlineBankDateTimeFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale("ru"))
    /**
     * Z parses RFC 822 offsets such as +0600.
     */
    private val onlineBankTransactionDateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale("ru"))
    private val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale("ru"))
    private val apiDateFormat = SimpleDateFormat("yyyy-MM-dd")

    fun apiDate(date: Date): String {
        return apiDateFormat.format(date)
    }

    fun formatDate(date: Date): String {
        return simpleDateFormat.format(date)
    }

    fun parseApiDate(date: String): Date? {
        try {
            return apiDateFormat.parse(date)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Throws ParseException on unmatched text instead of returning null, unlike parseApiDate.
     */
    fun parseOnlineBankDateTime(dateStr: String): Date? = onlineBankDateTimeFormat.parse(dateStr)

    fun parseOnlineBankTrnsactionDateTime(dateStr: String): Date? = onlineBankTransactionDateTimeFormat.parse(dateStr)
}
