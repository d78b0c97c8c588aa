/*
 * Builds the cells of a month grid. For the month of currentDate it lists each date from the
 * Monday on or before the 1st to the Sunday on or after the last day, pads the list with nulls to
 * 42 cells and stores it in items. Month navigation moves currentDate to a 1st, and its setter
 * rebuilds the grid and reports the year and zero-based month to onMonthChangedListener. onBind
 * marks today and the selected date by calendar day.
 */
package kg.balance.madinadesign.dialogs.datetime

import android.view.LayoutInflater
import android.view.ViewGroup
import kg.balance.madinadesign.R
import kg.balance.madinadesign.recycler.ClickableRecyclerAdapter
import java.util.Calendar
import java.util.Date

class DatePickerAdapter : ClickableRecyclerAdapter<Date?, DayItemViewHolder>() {

    private val calendar = Calendar.getInstance()
    private val today = Date()
    private var currentMonth = 0
    private var currentYear = 0

    var selectedDate: Date? = null

    var onMonthChangedListener: ((Int, Int) -> Unit)? = null
        set(value) {
            field = value
            // A newly set listener is called at once with the current year and month, not only on
            // later changes.
            value?.invoke(currentYear, currentMonth)
        }

    var currentDate = Date()
        set(value) {
            field = value
            onDateChanged()
        }

    init {
        onDateChanged()
    }

    private fun eq(date1: Date, date2: Date?): Boolean {
        // Compares year, month and day only, ignoring time of day, and gives false when date2 is
        // null.
        return date2 != null && date1.year == date2.year && date1.month == date2.month && date1.date == date2.date
    }

    private fun onDateChanged() {
        calendar.time = currentDate

        currentMonth = calendar.get(Calendar.MONTH)
        currentYear = calendar.get(Calendar.YEAR)
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        val maxCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // go back to the Monday on or before the first day of the month
        var dw = calendar.get(Calendar.DAY_OF_WEEK)
        while (dw != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            dw = calendar.get(Calendar.DAY_OF_WEEK)
        }
        val startDate = calendar.time

        // go forward to the Sunday on or after the last day of the month
        calendar.set(Calendar.MONTH, currentMonth)
        calendar.set(Calendar.YEAR, currentYear)
        calendar.set(Calendar.DAY_OF_MONTH, maxCount)
        dw = calendar.get(Calendar.DAY_OF_WEEK)
        while (dw != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            dw = calendar.get(Calendar.DAY_OF_WEEK)
        }
        val endDate = calendar.time

        val items = mutableListOf<Date?>()

        calendar.time = startDate

        // The end Sunday stops the loop and is added after it. For example, a 31-day month
        // starting on a Monday yields 35 cells, then 7 nulls.
        while (!eq(calendar.time, endDate)) {
            items.add(calendar.time)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        items.add(calendar.time)

        // pad to a full grid of 6 weeks
        val e = 6 * 7 - items.size
        for (i in 0 until e) items.add(null)

        this.items = items

        onMonthChangedListener?.invoke(currentYear, currentMonth)
    }

    fun nextMonth() {
        calendar.time = currentDate
        // Setting the 1st before adding a month makes currentDate the 1st of the target month.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.add(Calendar.MONTH, 1)
        currentDate = calendar.time
        notifyDataSetChanged()
    }

    fun prevMonth() {
        calendar.time = currentDate
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.add(Calendar.MONTH, -1)
        currentDate = calendar.time
        notifyDataSetChanged()
    }

    /**
     * Month is zero-based as in Calendar; the day of month is moved to the first, so it cannot roll
     * over when the target month is shorter.
     */
    fun yearMonthChanged(year: Int, month: Int) {
        calendar.time = currentDate
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        currentDate = calendar.time
    }

    override fun onBind(holder: DayItemViewHolder, position: Int) {
        val item = items[position]
        if (item != null) {
            // Passing currentMonth lets the holder colour days from neighbouring months
            // differently.
            holder.bind(
                item,
                currentMonth,
                eq(item, today),
                eq(item, selectedDate)
            )
        } else holder.bind("")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.date_picker_day_item, parent, false)
        return DayItemViewHolder(v, this)
    }
}
