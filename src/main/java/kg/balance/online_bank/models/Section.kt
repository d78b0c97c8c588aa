/*
 * Enumerates form sections, each tied to a string resource for its title.
 */
package kg.balance.online_bank.models

import androidx.annotation.StringRes

import kg.balance.online_bank.R

enum class Section(@StringRes val title: Int) {
    PERSONAL_INFO(R.string.personal_data), PASSPORT_INFO(R.string.passport_data),
    ADDRESS(R.string.address), ACTUAL_ADDRESS(R.string.actual_address), WORK_INFO(R.string.job_type);

    companion object {
        /**
         * Returns every section except WORK_INFO, in declaration order.
         */
        fun minimalSections(): List<Section> = listOf(PERSONAL_INFO, PASSPORT_INFO, ADDRESS, ACTUAL_ADDRESS)
    }
}
