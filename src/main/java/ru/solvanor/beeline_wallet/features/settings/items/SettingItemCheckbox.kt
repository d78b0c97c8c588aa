/*
 * Boolean settings row whose change callback is a no-op until doOnChange replaces it.
 */
package ru.solvanor.beeline_wallet.features.settings.items

open class SettingItemCheckbox(title: String, var value: Boolean = false): SettingItem(title) {

    var onChange: (Boolean) -> Unit = {}
    fun doOnChange(callback: (Boolean) -> Unit): SettingItemCheckbox {
        onChange = callback
        return this
    }


}
