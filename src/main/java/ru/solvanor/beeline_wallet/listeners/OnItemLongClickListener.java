/*
 * Long-click callback taking a position and returning a boolean result.
 */
package ru.solvanor.beeline_wallet.listeners;

public interface OnItemLongClickListener {
    boolean onItemLongClick(int position);
}
