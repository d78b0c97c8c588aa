/*
 * Callback contract through which the presenter delivers a loaded operation list, plus
 * LoadingView's error reporting.
 */
package ru.solvanor.beeline_wallet.tabfragments.last_operation;

import java.util.List;

import ru.solvanor.beeline_wallet.entities.HistoryInfo;
import ru.solvanor.beeline_wallet.entities.LoadingView;

public interface HistoryLastOperationView extends LoadingView {
    void onHistoryLoaded(List<HistoryInfo> historyList);
}
