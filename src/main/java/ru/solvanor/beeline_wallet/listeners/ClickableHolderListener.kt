/*
 * Position-based click callbacks. The long-click default returns false, so implementers need only
 * handle onItemClick.
 */
package ru.solvanor.beeline_wallet.listeners

interface ClickableHolderListener {
    fun onItemClick(position: Int)

    fun onItemLongClick(position: Int) = false
}
