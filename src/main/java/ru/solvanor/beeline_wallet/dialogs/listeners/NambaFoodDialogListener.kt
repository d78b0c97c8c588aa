/*
 * Two callbacks for adding or removing a NambaFoodItem.
 */
package ru.solvanor.beeline_wallet.dialogs.listeners

import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodItem

interface NambaFoodDialogListener {
    fun onItemAddClick(item: NambaFoodItem)
    fun onItemRemoveClick(item: NambaFoodItem)
}
