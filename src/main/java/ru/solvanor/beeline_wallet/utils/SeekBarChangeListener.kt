/*
 * Gives empty default bodies for the tracking callbacks, so implementers need only write
 * onProgressChanged.
 */
package ru.solvanor.beeline_wallet.utils

import android.widget.SeekBar

interface SeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
