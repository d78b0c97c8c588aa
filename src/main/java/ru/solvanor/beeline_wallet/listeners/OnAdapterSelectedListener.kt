/*
 * Gives onNothingSelected an empty body so that subclasses only need to implement onItemSelected.
 */
package ru.solvanor.beeline_wallet.listeners

import android.widget.AdapterView

abstract class OnAdapterSelectedListener : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
