/*
 * Enumerates document kinds, each with a numeric id and a title string resource, and maps ids back
 * to constants.
 */
package kg.balance.online_bank.models

import androidx.annotation.StringRes
import kg.balance.online_bank.R

enum class DocumentType(val id: Int, @StringRes val title: Int) {
    PassportFront(0, R.string.passport_front_side),
    PassportBack(1, R.string.passport_back_side),
    PatentFront(2, R.string.patent_front_side),
    PatentBack(3, R.string.patent_back_side),
    IncomeStatement(4, R.string.income_statement),
    Unknown(5, R.string.unknown_error);

    companion object {
        /**
         * Returns the constant whose id matches; an id with no constant, such as 6 or -1, makes
         * first throw NoSuchElementException.
         */
        fun getById(id: Int): DocumentType {
            return values().first {
                it.id == id
            }
        }
    }
}
