/*
 * Turns a list of settings groups into the flat row list that a RecyclerView displays.
 * flattenSettings emits a header row per group, then a row per item typed by the item's class,
 * with separator rows between neighbouring items. rows is rebuilt from settingGroups only by
 * notifyItemsChanged, so assigning settingGroups alone changes nothing on screen. Binding, view
 * holder creation, and the change and click callbacks that holders report through
 * OnSettingChangeListener are all delegated to the row's SettingViewType.
 */
package ru.solvanor.beeline_wallet.features.settings

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.features.settings.SettingViewType.CheckBoxItemType
import ru.solvanor.beeline_wallet.features.settings.SettingViewType.ChoiceItemType
import ru.solvanor.beeline_wallet.features.settings.SettingViewType.Companion.getByType
import ru.solvanor.beeline_wallet.features.settings.SettingViewType.GroupType
import ru.solvanor.beeline_wallet.features.settings.SettingViewType.PdfApplicationItemType
import ru.solvanor.beeline_wallet.features.settings.SettingViewType.SettingSeparatorType
import ru.solvanor.beeline_wallet.features.settings.SettingViewType.SimpleItemType
import ru.solvanor.beeline_wallet.features.settings.SettingViewType.TextItemType
import ru.solvanor.beeline_wallet.features.settings.SettingViewType.UserInfoItemType
import ru.solvanor.beeline_wallet.features.settings.holders.OnSettingChangeListener
import ru.solvanor.beeline_wallet.features.settings.holders.SettingViewHolder
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemCheckbox
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemChoice
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemPdfApplication
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemSeparator
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemText
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemUserInfo
import ru.solvanor.beeline_wallet.features.settings.items.SettingsGroup

class SettingsAdapter(val context: Context) : RecyclerView.Adapter<SettingViewHolder>(),
    OnSettingChangeListener {

    private var rows = listOf<SettingRow>()

    /**
     * The setter only stores the list; call notifyItemsChanged afterwards to rebuild rows and
     * refresh the view.
     */
    var settingGroups = listOf<SettingsGroup>()
        set(value) {
            field = value
        }

    private fun flattenSettings(settingGroups: List<SettingsGroup>): List<SettingRow> {
        val result = mutableListOf<SettingRow>()
        for (group in settingGroups) {
            result.add(SettingRow(GroupType, group))

            for ((index, item) in group.items.withIndex()) {
                // Items that match none of the listed classes fall back to SimpleItemType.
                val type: SettingViewType = when (item) {
                    is SettingItemCheckbox -> CheckBoxItemType
                    is SettingItemText -> TextItemType
                    is SettingItemChoice -> ChoiceItemType
                    is SettingItemUserInfo -> UserInfoItemType
                    is SettingItemPdfApplication -> PdfApplicationItemType
                    else -> SimpleItemType
                }
                result.add(SettingRow(type, item))

                if (itemNeedsSeparatorAfter(group, index))
                    result.add(SettingRow(SettingSeparatorType, SettingItemSeparator()))
            }
        }
        return result
    }

    /**
     * A separator goes only between two adjacent items of the same group when neither of them
     * disables separators. The last item and group boundaries never get one. For example, items A,
     * B and C with none disabled give header, A, sep, B, sep, C; if B disables separators, they
     * give header, A, B, C.
     */
    private fun itemNeedsSeparatorAfter(group: SettingsGroup, index: Int): Boolean {
        return index < group.items.size - 1 &&
                !group.items[index].separatorsDisabled &&
                !group.items[index + 1].separatorsDisabled
    }


    override fun getItemCount(): Int {
        return rows.size
    }

    /**
     * The integer returned here comes back as viewType in onCreateViewHolder and is resolved
     * through getByType, so the two must agree for every row type.
     */
    override fun getItemViewType(position: Int): Int {
        return rows[position].type.viewType
    }

    fun notifyItemsChanged() {
        rows = flattenSettings(settingGroups)
        notifyDataSetChanged()
    }

    /**
     * position indexes rows, which also holds header and separator rows, not just the group's
     * items.
     */
    override fun onSettingChange(position: Int, holder: SettingViewHolder) {
        rows[position].type.onChange(rows[position], holder)
    }

    override fun onSettingClick(position: Int, holder: SettingViewHolder) {
        rows[position].type.onClick(rows[position], context, holder)
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        rows[position].type.bind(rows[position], holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        // The adapter is passed as the listener, so holders report back through onSettingChange
        // and onSettingClick.
        return getByType(viewType).createViewHolder(parent, this)
    }

}
