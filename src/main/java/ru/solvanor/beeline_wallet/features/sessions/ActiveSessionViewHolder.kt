/*
 * Fills one list row with an ActiveSession's device details and reports taps on its close button.
 * Any missing field shows the localized "unknown" text. The row for the current session hides the
 * close button and gets a different type label.
 */
package ru.solvanor.beeline_wallet.features.sessions

import android.view.View
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.user.ActiveSession
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener

class ActiveSessionViewHolder(view: View, listener: ClickableHolderListener) :
    ClickableViewHolder(view, listener) {

    val sessionType: TextView = view.findViewById(R.id.sessionItemType)
    val deviceName: TextView = view.findViewById(R.id.sessionItemDeviceName)
    val deviceOs: TextView = view.findViewById(R.id.sessionItemDeviceOS)
    val deviceIp: TextView = view.findViewById(R.id.sessionItemDeviceIP)
    val appVersion: TextView = view.findViewById(R.id.sessionItemAppVersion)
    val closeButton: View = view.findViewById(R.id.sessionItemCloseButton)

    /**
     * This is a getter, so the string is looked up from the view's context on every access, not
     * cached.
     */
    private val unknown get() = deviceName.context.getString(R.string.unknown)

    init {
        // adapterPosition is read when the click happens, so the listener gets the row's position
        // at that moment.
        closeButton.setOnClickListener { listener.onItemClick(adapterPosition) }
    }

    fun bind(session: ActiveSession, activeSession: Boolean = false) {
        deviceName.text = session.deviceName ?: unknown
        deviceOs.text = session.source ?: unknown
        deviceIp.text = session.ip ?: unknown
        appVersion.text = session.version ?: unknown

        // GONE also removes the button from the layout, so the current session cannot be closed
        // from this row.
        closeButton.visibility = if (activeSession) View.GONE else View.VISIBLE

        if (activeSession) sessionType.setText(R.string.current_session)
        else sessionType.setText(R.string.active_session)
    }
}
