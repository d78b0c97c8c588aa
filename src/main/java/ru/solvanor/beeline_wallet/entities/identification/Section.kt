/*
 * Two sections, each carrying a string resource id for its title.
 */
package ru.solvanor.beeline_wallet.entities.identification

import androidx.annotation.StringRes

import ru.solvanor.beeline_wallet.R

enum class Section(@StringRes val title: Int) {
    PASSPORT_INFO(R.string.passport_info), WORK_INFO(R.string.address_and_work)
}
