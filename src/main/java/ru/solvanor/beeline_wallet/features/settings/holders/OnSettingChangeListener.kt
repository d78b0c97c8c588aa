/*
 * Receives holders' value-change and row-tap events along with the row's adapter position.
 */
package ru.solvanor.beeline_wallet.features.settings.holders

interface OnSettingChangeListener {
    fun onSettingChange(position: Int, holder: SettingViewHolder)
    fun onSettingClick(position: Int, holder: SettingViewHolder)
}
