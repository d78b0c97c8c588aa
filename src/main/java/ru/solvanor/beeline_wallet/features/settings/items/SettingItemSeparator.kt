/*
 * Separator row that passes an empty string as its title.
 */
package ru.solvanor.beeline_wallet.features.settings.items

open class SettingItemSeparator: SettingItem("")
