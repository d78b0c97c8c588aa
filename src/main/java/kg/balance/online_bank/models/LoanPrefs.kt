/*
 * Holds constant names for one preference store and one key.
 */
package kg.balance.online_bank.models

object LoanPrefs {
    const val PREFS_NAME = "loan_prefs"
    const val DOCUMENT_ENTRY_CODE = "document_entry_code"
}
