/*
 * Generic item click callbacks. The long-click default returns false, so implementers need only
 * handle onAdapterItemClick.
 */
package ru.solvanor.beeline_wallet.listeners

interface OnAdapterItemClickListener<T> {
    fun onAdapterItemClick(item: T)

    fun onAdapterItemLongClick(item: T): Boolean = false
}
