/*
 * Maps each kind of settings row to an integer view type, a layout inflated into a matching
 * holder, and the behavior for binding, clicks and value changes. A caller turns an integer back
 * into a kind with getByType and creates the holder with createViewHolder. It then passes the same
 * row and holder to bind, onClick and onChange. Most kinds cast the holder, and often the item, to
 * their own concrete classes in bind or onChange, so a row must be paired with the holder its own
 * kind created.
 */
package ru.solvanor.beeline_wallet.features.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.dialogs.selectbottomsheet.SelectBottomSheet
import ru.solvanor.beeline_wallet.dialogs.selectbottomsheet.SelectBottomSheetListener
import ru.solvanor.beeline_wallet.features.settings.holders.CheckboxItemViewHolder
import ru.solvanor.beeline_wallet.features.settings.holders.ChoiceItemViewHolder
import ru.solvanor.beeline_wallet.features.settings.holders.GroupViewHolder
import ru.solvanor.beeline_wallet.features.settings.holders.ItemViewHolder
import ru.solvanor.beeline_wallet.features.settings.holders.OnSettingChangeListener
import ru.solvanor.beeline_wallet.features.settings.holders.PdfApplicationViewHolder
import ru.solvanor.beeline_wallet.features.settings.holders.SettingViewHolder
import ru.solvanor.beeline_wallet.features.settings.holders.TextItemViewHolder
import ru.solvanor.beeline_wallet.features.settings.holders.UserInfoViewHolder
import ru.solvanor.beeline_wallet.features.settings.items.SettingItem
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemCheckbox
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemChoice
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemPdfApplication
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemText
import ru.solvanor.beeline_wallet.features.settings.items.SettingItemUserInfo
import ru.solvanor.beeline_wallet.features.settings.items.SettingsGroup

/**
 * Every subtype is a singleton object, so one instance serves all rows of that kind and holds no
 * per-row state; row data lives in SettingRow.
 */
sealed class SettingViewType {
    /**
     * Must be unique among the subtypes, because getByType returns the first object whose value
     * matches.
     */
    abstract val viewType: Int

    /**
     * By default the item is handed to its own onClick callback; only ChoiceItemType overrides
     * this, opening a picker instead.
     */
    open fun onClick(settingRow: SettingRow, context: Context, holder: SettingViewHolder) {
        settingRow.item.onClick.invoke(settingRow.item)
    }

    /**
     * Empty by default; kinds with an editable value override it to store that value on the item
     * and fire its callbacks.
     */
    open fun onChange(settingRow: SettingRow, holder: SettingViewHolder) {
    }

    abstract fun bind(settingRow: SettingRow, holder: SettingViewHolder)
    abstract fun createViewHolder(parent: ViewGroup, listener: OnSettingChangeListener): SettingViewHolder

    companion object {
        /**
         * Scans the objects in order and returns the first whose viewType equals the argument, so
         * 4 gives ChoiceItemType and 9, matching none, gives SimpleItemType.
         */
        fun getByType(viewType: Int): SettingViewType {
            listOf(
                GroupType,
                SimpleItemType,
                CheckBoxItemType,
                ChoiceItemType,
                UserInfoItemType,
                TextItemType,
                SettingSeparatorType,
                PdfApplicationItemType,
            ).forEach {
                if (it.viewType == viewType) {
                    return it
                }
            }
            // Unknown view types fall back to a simple item
            return SimpleItemType
        }
    }

    object SettingSeparatorType : SettingViewType() {
        override val viewType: Int
            get() = 0

        override fun createViewHolder(
            parent: ViewGroup,
            listener: OnSettingChangeListener,
        ): SettingViewHolder {
            // Inflating with attachToRoot false takes layout params from parent without adding the
            // view, which leaves insertion to the caller; every kind repeats this pattern.
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.setting_separator_item, parent, false)
            return SettingViewHolder(view, listener)
        }

        /**
         * A separator only draws its layout, so there is no data to bind.
         */
        override fun bind(settingRow: SettingRow, holder: SettingViewHolder) {
        }
    }

    object GroupType : SettingViewType() {
        override val viewType: Int
            get() = 1

        /**
         * Requires a GroupViewHolder and a SettingsGroup item; any other pairing throws
         * ClassCastException.
         */
        override fun bind(settingRow: SettingRow, holder: SettingViewHolder) {
            (holder as GroupViewHolder).bind(settingRow.item as SettingsGroup)
        }

        override fun createViewHolder(
            parent: ViewGroup,
            listener: OnSettingChangeListener,
        ): SettingViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.setting_group_item, parent, false)
            return GroupViewHolder(view, listener)
        }
    }

    object SimpleItemType : SettingViewType() {
        override val viewType: Int
            get() = 2

        /**
         * The item is passed without a cast, so any SettingItem can be shown here, including rows
         * resolved through the getByType fallback; the holder must still be an ItemViewHolder.
         */
        override fun bind(settingRow: SettingRow, holder: SettingViewHolder) {
            (holder as ItemViewHolder).bind(settingRow.item)
        }

        override fun createViewHolder(
            parent: ViewGroup,
            listener: OnSettingChangeListener,
        ): SettingViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.setting_item, parent, false)
            return ItemViewHolder(view, listener)
        }
    }

    object CheckBoxItemType : SettingViewType() {
        override val viewType: Int
            get() = 3

        override fun bind(settingRow: SettingRow, holder: SettingViewHolder) {
            (holder as CheckboxItemViewHolder).bind(settingRow.item as SettingItemCheckbox)
        }

        override fun createViewHolder(
            parent: ViewGroup,
            listener: OnSettingChangeListener,
        ): SettingViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.setting_checkbox_item, parent, false)
            return CheckboxItemViewHolder(view, listener)
        }

        override fun onChange(settingRow: SettingRow, holder: SettingViewHolder) {
            val item = (settingRow.item as SettingItemCheckbox)
            val checkbox = (holder as CheckboxItemViewHolder).checkbox
            // The checkbox state is copied into the item before the callback runs, so the callback
            // and any later bind see the new value; a ticked box gives value true and
            // onChange(true).
            item.value = checkbox.isChecked
            item.onChange.invoke(item.value)
        }
    }

    object ChoiceItemType : SettingViewType() {
        override val viewType: Int
            get() = 4

        override fun bind(settingRow: SettingRow, holder: SettingViewHolder) {
            (holder as ChoiceItemViewHolder).bind(settingRow.item as SettingItemChoice)
        }

        override fun createViewHolder(
            parent: ViewGroup,
            listener: OnSettingChangeListener,
        ): SettingViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.setting_choice_item, parent, false)
            return ChoiceItemViewHolder(view, listener)
        }

        /**
         * Requires value to be non-null, otherwise the !! throws; it passes the current choice to
         * the item's callback, then rebinds so the holder shows it.
         */
        override fun onChange(settingRow: SettingRow, holder: SettingViewHolder) {
            (settingRow.item as SettingItemChoice).onChange.invoke((settingRow.item as SettingItemChoice).value!!)
            bind(settingRow, holder)
        }

        /**
         * Opens a SelectBottomSheet listing choices with the current value preselected; context
         * must be an AppCompatActivity, because the sheet is shown through its
         * supportFragmentManager.
         */
        override fun onClick(settingRow: SettingRow, context: Context, holder: SettingViewHolder) {
            val selectBottomSheet = SelectBottomSheet<Any>()
            (settingRow.item as SettingItemChoice).apply {
                selectBottomSheet.init(
                    title,
                    object : SelectBottomSheetListener<Any> {
                        override fun onItemSelected(item: Any) {
                            // value is the SettingItemChoice property reached through apply, not
                            // the listener's parameter, so the picked entry is stored on the item
                            // before onChange reads it with !!.
                            value = item
                            // Calling onChange here makes the item's callback run and the row
                            // rebind with the new choice.
                            ChoiceItemType.onChange(settingRow, holder)
                        }
                    },
                    items = choices,
                    selectedItem = value,
                )
            }
            selectBottomSheet.show((context as AppCompatActivity).supportFragmentManager, "just_show_it")
        }
    }

    object UserInfoItemType : SettingViewType() {
        override val viewType: Int
            get() = 5

        /**
         * Same pairing rule: a UserInfoViewHolder with a SettingItemUserInfo item.
         */
        override fun bind(settingRow: SettingRow, holder: SettingViewHolder) {
            (holder as UserInfoViewHolder).bind(settingRow.item as SettingItemUserInfo)
        }

        override fun createViewHolder(
            parent: ViewGroup,
            listener: OnSettingChangeListener,
        ): SettingViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.setting_user_info_item, parent, false)
            return UserInfoViewHolder(view, listener)
        }
    }

    object TextItemType : SettingViewType() {
        override val viewType: Int
            get() = 6

        override fun bind(settingRow: SettingRow, holder: SettingViewHolder) {
            (holder as TextItemViewHolder).bind(settingRow.item as SettingItemText)
        }

        override fun createViewHolder(
            parent: ViewGroup,
            listener: OnSettingChangeListener,
        ): SettingViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.setting_text_item, parent, false)
            return TextItemViewHolder(view, listener)
        }
    }

    object PdfApplicationItemType : SettingViewType() {
        override val viewType: Int
            get() = 7

        /**
         * Nothing is bound, so the layout is shown as inflated, and the item's data is read only
         * in onChange.
         */
        override fun bind(settingRow: SettingRow, holder: SettingViewHolder) {
        }

        override fun createViewHolder(
            parent: ViewGroup,
            listener: OnSettingChangeListener,
        ): SettingViewHolder {
            val view =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.setting_pdf_application_item, parent, false)
            return PdfApplicationViewHolder(view, listener)
        }

        override fun onChange(settingRow: SettingRow, holder: SettingViewHolder) {
            val application = settingRow.item as SettingItemPdfApplication
            // lastButton is read from the holder and compared below as a view id.
            val buttonId = (holder as PdfApplicationViewHolder).lastButton

            // The last pressed button decides between viewing and sharing the document
            if (buttonId == R.id.viewPdf) {
                application.onView?.invoke(application.base64)
            } else {
                // Any id other than viewPdf leads to sharing; both callbacks are nullable, so a
                // missing one makes the press do nothing, and each receives the item's base64
                // directly.
                application.onShare?.invoke(application.base64)
            }

            // The base onChange is empty, so this call has no effect.
            super.onChange(settingRow, holder)
        }
    }
}
