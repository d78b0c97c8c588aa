/*
 * Callback that receives the item the user tapped in the sheet.
 */
package ru.solvanor.beeline_wallet.dialogs.selectbottomsheet

interface SelectBottomSheetListener<T> {

    fun onItemSelected(item : T)

}
