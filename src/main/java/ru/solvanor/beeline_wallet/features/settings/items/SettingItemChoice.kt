/*
 * Settings row offering a list of choices; value starts null and onChange is a no-op by default.
 */
package ru.solvanor.beeline_wallet.features.settings.items

open class SettingItemChoice(title: String, var choices: List<Any>, var value: Any? = null): SettingItem(title) {

    var onChange: (Any) -> Unit = {}
    fun doOnChange(callback: (Any) -> Unit):SettingItemChoice {
        onChange = callback
        return this
    }

}
