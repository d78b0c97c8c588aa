/*
 * Callback that reports which item was picked in a text field.
 */
package kg.balance.madinadesign

interface OnItemSelectedListener {
    fun onItemSelected(sender: MadinaTextField, position: Int, item: String)
}
