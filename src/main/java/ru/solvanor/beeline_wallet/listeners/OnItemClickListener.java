/*
 * Callback receiving the clicked item's int position through onItemClick.
 */
package ru.solvanor.beeline_wallet.listeners;

public interface OnItemClickListener {
    void onItemClick(int position);
}
