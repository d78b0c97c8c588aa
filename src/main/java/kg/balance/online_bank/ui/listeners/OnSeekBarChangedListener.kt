/*
 * Forwards every SeekBar progress change, whether from the user or from code, to one lambda; touch
 * start and stop are ignored.
 */
package kg.balance.online_bank.ui.listeners

import android.widget.SeekBar

class OnSeekBarChangedListener(private val onChange: (Int) -> Unit) :
    SeekBar.OnSeekBarChangeListener {
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onProgressChanged(seekBar: SeekBar?, position: Int, fromUser: Boolean) {
        onChange(position)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }
}
