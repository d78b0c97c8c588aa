/*
 * Two callbacks, onHistoryItemClick and onHistoryItemRepay, each receiving the affected
 * HistoryInfo.
 */
package ru.solvanor.beeline_wallet.listeners;

import ru.solvanor.beeline_wallet.entities.HistoryInfo;

public interface OnHistoryItemClickListener {
    void onHistoryItemClick(HistoryInfo info);
    void onHistoryItemRepay(HistoryInfo info);
}
