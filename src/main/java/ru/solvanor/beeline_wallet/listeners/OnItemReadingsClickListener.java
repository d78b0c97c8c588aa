/*
 * Callback receiving an int position through onReadingsClick, with no return value.
 */
package ru.solvanor.beeline_wallet.listeners;

public interface OnItemReadingsClickListener {
    void onReadingsClick(int position);
}
