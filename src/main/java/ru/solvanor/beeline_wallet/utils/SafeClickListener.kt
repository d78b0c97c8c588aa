/*
 * Wraps a click callback so that clicks arriving within defaultInterval milliseconds of the last
 * accepted click are ignored.
 */
package ru.solvanor.beeline_wallet.utils

import android.os.SystemClock
import android.view.View

class SafeClickListener(
        private val defaultInterval: Int = 1000,
        private val onSafeClick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        // Dropped clicks leave lastTimeClicked unchanged, so with 1000 ms, clicks at 0, 400 and
        // 1100 ms pass the first and third.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }

}
