/*
 * Settings row that pairs a title with a fixed text value.
 */
package ru.solvanor.beeline_wallet.features.settings.items

open class SettingItemText(title: String, val text: String): SettingItem(title)
