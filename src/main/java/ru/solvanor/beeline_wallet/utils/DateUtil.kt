/*
 * Converts between Date, Calendar and strings through a fixed set of shared pattern formatters,
 * and computes dates relative to now. The relative helpers shift one calendar field from the
 * current moment, so the time of day is kept. Formatting overloads funnel into the shared
 * formatters. Parse methods either throw on a mismatch or, for the API pattern, return null.
 */
package ru.solvanor.beeline_wallet.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {

    private val simpleDateTimeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm")
    private val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy")
    private val apiDateFormat = SimpleDateFormat("yyyy-MM-dd")
    private val longDateTimeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
    private val onlyTimeFormat = SimpleDateFormat("HH:mm")
    private val shortestDateFormat = SimpleDateFormat("ddMMyy")

    fun tomorrow(): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, 1)
        return calendar.time
    }

    fun yesterday(): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        return calendar.time
    }

    fun lastMonth(): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, -1)
        return calendar.time
    }

    /**
     * Goes back seven days from now and keeps the time of day.
     */
    fun lastWeeks(): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.WEEK_OF_MONTH, -1)
        return calendar.time
    }

    fun formatDate(date: Date): String {
        return simpleDateFormat.format(date)
    }

    fun formatDate(calendar: Calendar): String {
        return simpleDateFormat.format(calendar.time)
    }

    /**
     * Keeps today's date and the current seconds and replaces only the hour and minute, so (9, 5)
     * gives "09:05".
     */
    fun formatTime(hour: Int, minute: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        return formatTime(calendar.time)
    }

    /**
     * Month is zero-based as in Calendar, so (2020, 0, 5) gives "05.01.2020". Out-of-range values
     * roll over under the default lenient Calendar.
     */
    fun formatDate(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DATE, day)
        return formatDate(calendar)
    }

    fun formatLong(date: Date): String {
        return longDateTimeFormat.format(date)
    }

    fun formatTime(date: Date): String {
        return onlyTimeFormat.format(date)
    }

    fun formatDateAndTime(date: Date): String {
        return simpleDateTimeFormat.format(date)
    }

    fun apiDate(date: Date): String {
        return apiDateFormat.format(date)
    }

    fun parseSimpleDate(date: String): Date {
        return simpleDateFormat.parse(date)
    }

    @Throws(ParseException::class)
    fun parseLongDate(date: String): Date {
        return longDateTimeFormat.parse(date)
    }

    /**
     * Any parse failure yields null instead of an exception.
     */
    fun parseApiDate(date: String): Date? {
        return try {
            apiDateFormat.parse(date)
        } catch (ex: Exception) {
            null
        }
    }

    @Throws(ParseException::class)
    fun parseSimpleDateTime(date: String): Date {
        return simpleDateTimeFormat.parse(date)
    }

    /**
     * Counts whole seconds from startTime to now, truncated by integer division: 1999 ms gives 1,
     * and a future startTime gives a negative value.
     */
    fun secondsSince(startTime: Date): Long {
        val calendarFrom = Calendar.getInstance()
        calendarFrom.time = startTime
        val calendarTo = Calendar.getInstance()
        val diff = calendarTo.timeInMillis - calendarFrom.timeInMillis
        return (diff / 1000)
    }

    /**
     * For example, 5 January 2020 becomes "050120".
     */
    fun shortestDate(date: Date): String {
        return shortestDateFormat.format(date)
    }
}
