/*
 * Callback for a chosen date given as year, month and day.
 */
package kg.balance.madinadesign.dialogs.datetime

interface DatePickerListener {
    fun onDateSet(year: Int, month: Int, day: Int)
}
