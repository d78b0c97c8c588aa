/*
 * Bottom sheet with two wheels, hours 00–23 and minutes 00–59, that reports the picked time to an
 * optional listener. onCreateView inflates the layout, and initUI wires the button, builds one
 * shared wheel style and fills both wheels. A delayed post then scrolls the wheels to the given
 * hour and minute, or to the current time. Pressing OK passes the wheel positions to the listener
 * and closes the sheet; these equal the hour and minute because each list starts at zero.
 */
package kg.balance.madinadesign.dialogs.datetime

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView
import java.util.Calendar
import kg.balance.madinadesign.R

class TimePicker(val listener: TimePickerListener? = null, val hour: Int? = null, val min: Int? = null) :
    BottomSheetDialogFragment() {

    /**
     * These lateinit fields are set in initUI during onCreateView and must not be read before it.
     */
    private lateinit var hourWheel: WheelView<String>
    private lateinit var minuteWheel: WheelView<String>
    private lateinit var okBtn: Button
    private lateinit var wheelStyle: WheelView.WheelViewStyle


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

    private fun initUI(view: View) {
        hourWheel = view.findViewById(R.id.hourWheel)
        minuteWheel = view.findViewById(R.id.minuteWheel)
        okBtn = view.findViewById(R.id.okBtn)
        okBtn.setOnClickListener { onTimeSet() }

        // The style must exist before setUpWheel runs, since setUpWheel reads wheelStyle.
        wheelStyle = createWheelStyle()
        setUpWheel(hourWheel, (0..23).map { it.toString().padStart(2, '0') })
        setUpWheel(minuteWheel, (0..59).map { it.toString().padStart(2, '0') })

        Handler().postDelayed({
            //scroll to the given time, or to the current time
            val calendar = Calendar.getInstance()
            hourWheel.setSelectionFromTop(hour ?: calendar.get(Calendar.HOUR_OF_DAY), 0)
            minuteWheel.setSelectionFromTop(min ?: calendar.get(Calendar.MINUTE), 0)
        }, 100)
    }

    private fun onTimeSet() {
        // Positions double as values: index 7 in the hour list is "07", so 7 is passed.
        listener?.onTimeSet(hourWheel.currentPosition, minuteWheel.currentPosition)
        dismiss()
    }

    private fun setUpWheel(wheel: WheelView<String>, values: List<String>) {
        wheel.setWheelAdapter(ArrayWheelAdapter(context))
        wheel.setSkin(WheelView.Skin.Holo)
        wheel.setStyle(wheelStyle)
        wheel.setWheelSize(3)
        wheel.setWheelData(values)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A sheet the system made anew has lost its listener and time: it is closed
        if (savedInstanceState != null) dismiss()
        val v = inflater.inflate(R.layout.time_picker, container, false)
        initUI(v)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
