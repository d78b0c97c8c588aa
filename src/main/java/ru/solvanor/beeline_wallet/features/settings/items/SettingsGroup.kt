/*
 * Settings row that also holds a mutable list of child rows.
 */
package ru.solvanor.beeline_wallet.features.settings.items

class SettingsGroup(title: String): SettingItem(title) {

    val items: MutableList<SettingItem> = mutableListOf()

}
