/*
 * Pairs a setting item with the view type that renders it.
 */
package ru.solvanor.beeline_wallet.features.settings

import ru.solvanor.beeline_wallet.features.settings.items.SettingItem

class SettingRow(
    val type: SettingViewType,
    val item: SettingItem,
)
