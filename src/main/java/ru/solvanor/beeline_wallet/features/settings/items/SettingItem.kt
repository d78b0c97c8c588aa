/*
 * Base settings row holding a title, a separator flag and a click callback; each setter returns
 * the same item, so calls chain.
 */
package ru.solvanor.beeline_wallet.features.settings.items

open class SettingItem(val title: String) {

    var separatorsDisabled = false
    fun disableSeparators(): SettingItem {
        separatorsDisabled = true
        return this
    }

    var onClick: (SettingItem) -> Unit = {}
    fun doOnClick(callback: (SettingItem) -> Unit): SettingItem {
        onClick = callback
        return this
    }

}
