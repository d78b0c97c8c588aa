/*
 * Shows a row with share-PDF and view-PDF buttons. Both buttons call onSettingChange, so the
 * listener tells them apart by reading lastButton, which each click sets to its own view id before
 * notifying.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

import android.view.View
import ru.solvanor.beeline_wallet.R

class PdfApplicationViewHolder(view: View, listener: OnSettingChangeListener) : SettingViewHolder(view, listener) {
    // View id of the most recently pressed PDF button
    var lastButton: Int = 0

    init {
        view.findViewById<View>(R.id.sharePdf).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Set before the callback so that the listener reads this button rather than the
                // previously pressed one.
                lastButton = R.id.sharePdf
                listener.onSettingChange(adapterPosition, this@PdfApplicationViewHolder)
            }
        })

        view.findViewById<View>(R.id.viewPdf).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                lastButton = R.id.viewPdf
                listener.onSettingChange(adapterPosition, this@PdfApplicationViewHolder)
            }
        })
    }
}
