/*
 * Callback for a chosen time as 24-hour hour and minute.
 */
package kg.balance.madinadesign.dialogs.datetime

interface TimePickerListener {
    fun onTimeSet(hour: Int, minute: Int)
}
