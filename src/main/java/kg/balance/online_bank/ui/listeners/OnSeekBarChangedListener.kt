package kg.balance.online_bank.ui.listeners

import android.widget.SeekBar

class OnSeekBarChangedListener(private val onChange: (Int) -> Unit) :
    SeekBar.OnSeekBarChangeListener {
    override fun onStopTrackingTouch(p0: SeekBar?) {
    }

    /**
     * Forwards every progress change, whether from the user or from code, since the fromUser flag
     * is ignored; start and stop of tracking are dropped.
     */
    override fun onProgressChanged(p0: SeekBar?, position: Int, p2: Boolean) {
        onChange(position)
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
    }
}
