/*
 * Shows a bottom-sheet date picker built from a day grid, plus year and month wheels for jumping
 * to a month. DatePickerAdapter draws the grid and reports month changes. It hands day taps back
 * through onAdapterItemClick, which keeps selectedDate the same in the fragment and the adapter.
 * Tapping the header swaps the grid for the wheels. OK then either moves the grid to the chosen
 * year and month, or sends the selected date to the listener and closes. initUI assigns every
 * lateinit view, so it must run before any of these handlers.
 */
package kg.balance.madinadesign.dialogs.datetime

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView
import java.util.Calendar
import java.util.Date
import kg.balance.madinadesign.R
import kg.balance.madinadesign.recycler.OnAdapterItemClickListener

/**
 * With no arguments the listener is null, so confirming only closes the sheet.
 */
class DatePicker(val listener: DatePickerListener? = null) : BottomSheetDialogFragment(),
    OnAdapterItemClickListener<Date?> {

    private lateinit var calendarBlock: View
    private lateinit var wheelsBlock: View
    private lateinit var headerBlock: View

    private lateinit var monthLabel: TextView
    private lateinit var nextMonthBtn: View
    private lateinit var prevMonthBtn: View

    private lateinit var weekDaysRecycler: RecyclerView
    private lateinit var daysRecycler: RecyclerView
    private lateinit var adapter: DatePickerAdapter

    private lateinit var yearWheel: WheelView<String>
    private lateinit var monthWheel: WheelView<String>

    private lateinit var okBtn: Button

    /**
     * Null means no day has been chosen; OK then closes without calling the listener.
     */
    var selectedDate: Date? = null

    constructor(listener: DatePickerListener, selectedDate: Date?) : this(listener) {
        this.selectedDate = selectedDate
    }

    constructor(listener: DatePickerListener, calendar: Calendar) : this(listener, calendar.time)

    /**
     * clear() zeroes the time fields, so the date falls at midnight; month is zero-based as in
     * Calendar.
     */
    constructor(listener: DatePickerListener, year: Int, month: Int, day: Int) : this(listener) {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month, day)
        selectedDate = calendar.time
    }

    private fun createWheelStyle(): WheelView.WheelViewStyle {
        val style = WheelView.WheelViewStyle()

        style.holoBorderColor = requireContext().resources.getColor(R.color.strokeColor)
        style.textColor = requireContext().resources.getColor(R.color.tertiaryTextColor)
        style.selectedTextColor = requireContext().resources.getColor(R.color.primaryTextColor)
        style.backgroundColor = requireContext().resources.getColor(R.color.text_transparent)
        style.textSize = 24
        style.selectedTextSize = 24

        return style
    }

    /**
     * The month indexes month_title, so month 0 with year y gives the first title, a space and y.
     */
    private fun formatMonthAndYear(year: Int, month: Int): String {
        val months = resources.getStringArray(R.array.month_title)
        return months[month] + " " + year
    }

    private fun initUI(view: View) {
        calendarBlock = view.findViewById(R.id.calendarBlock)
        wheelsBlock = view.findViewById(R.id.wheelsBlock)

        headerBlock = view.findViewById(R.id.headerBlock)
        headerBlock.setOnClickListener { openYearWheel() }

        monthLabel = view.findViewById(R.id.monthLabel)

        nextMonthBtn = view.findViewById(R.id.nextMonthBtn)
        prevMonthBtn = view.findViewById(R.id.prevMonthBtn)
        nextMonthBtn.setOnClickListener { adapter.nextMonth() }
        prevMonthBtn.setOnClickListener { adapter.prevMonth() }

        weekDaysRecycler = view.findViewById(R.id.weekDaysRecycler)
        weekDaysRecycler.layoutManager = GridLayoutManager(context, 7)
        weekDaysRecycler.adapter = WeekDaysAdapter(resources.getStringArray(R.array.weekdays_short))

        adapter = DatePickerAdapter()
        adapter.selectedDate = selectedDate
        adapter.currentDate = selectedDate ?: Date()
        // Runs when the adapter changes month: it relabels the header, then 100 ms later posts the
        // wheel sync on this thread's looper.
        adapter.onMonthChangedListener = { year, month ->
            monthLabel.text = formatMonthAndYear(year, month)
            Handler().postDelayed({
                // The year wheel starts at 1800, so a year maps to its index by subtraction, e.g.
                // 1950 becomes 150.
                yearWheel.setSelectionFromTop(year - 1800 /*minimal year*/, 0)
                monthWheel.setSelectionFromTop(month, 0)
            }, 100)
        }
        // Day taps in the grid arrive in onAdapterItemClick through this.
        adapter.listener = this

        daysRecycler = view.findViewById(R.id.daysRecycler)
        daysRecycler.layoutManager = GridLayoutManager(context, 7)
        daysRecycler.adapter = adapter

        yearWheel = view.findViewById(R.id.yearWheel)
        // 1800..2100 is inclusive and gives 301 entries, with index 0 holding 1800 to match the
        // offset above.
        setUpWheel(yearWheel, (1800..2100).map { it.toString() })

        monthWheel = view.findViewById(R.id.monthWheel)
        setUpWheel(monthWheel, requireContext().resources.getStringArray(R.array.month_title).toList())

        okBtn = view.findViewById(R.id.okBtn)
        okBtn.setOnClickListener {
            // Whichever block is showing decides what OK confirms.
            if (wheelsBlock.visibility == View.VISIBLE) {
                // The year is passed as its wheel string, the month as a zero-based wheel
                // position.
                onYearAndMonthSelected(yearWheel.selectionItem, monthWheel.currentPosition)
            } else {
                onDateSet()
            }
        }
    }

    private fun onDateSet() {
        // If no day has been chosen, the listener is skipped but the sheet still closes.
        selectedDate?.let { date ->
            val calendar = Calendar.getInstance()
            calendar.time = date
            listener?.onDateSet(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }
        dismiss()
    }

    private fun onYearAndMonthSelected(year: String?, month: Int) {
        // Brings the day grid back and hides the wheels.
        calendarBlock.visibility = View.VISIBLE
        wheelsBlock.visibility = View.GONE

        // A null year leaves the grid as it was; otherwise the string is parsed and the grid is
        // redrawn for that month.
        year?.let {
            adapter.yearMonthChanged(year.toInt(), month)
            adapter.notifyDataSetChanged()
        }
    }

    private fun openYearWheel() {
        // INVISIBLE keeps the grid's space in the layout while the wheels show.
        calendarBlock.visibility = View.INVISIBLE
        wheelsBlock.visibility = View.VISIBLE
    }

    /**
     * Each wheel gets its own style and shows five rows.
     */
    private fun setUpWheel(wheelView: WheelView<String>, data: List<String>) {
        wheelView.setWheelAdapter(ArrayWheelAdapter(context))
        wheelView.skin = WheelView.Skin.Holo
        wheelView.style = createWheelStyle()
        wheelView.wheelSize = 5
        wheelView.wheelData = data
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A sheet the system made anew has lost its listener and date: it is closed
        if (savedInstanceState != null) dismiss()
        val view = inflater.inflate(R.layout.date_picker, container, false)

        initUI(view)

        return view
    }

    /**
     * A null item is ignored; otherwise both copies of the date change and the grid is redrawn so
     * the highlight moves.
     */
    override fun onAdapterItemClick(item: Date?) {
        item?.let {
            selectedDate = it
            adapter.selectedDate = it
            adapter.notifyDataSetChanged()
        }
    }
}
