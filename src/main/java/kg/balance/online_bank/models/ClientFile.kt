/*
 * Upload status flag for one file type code; the companion object lists the known codes.
 */
package kg.balance.online_bank.models

class ClientFile(
    var fileTypeCode: Int,
    var status: Boolean
) {
    companion object {
        const val PASSPORT_FRONT = 0
        const val PASSPORT_BACK = 1
        const val PATENT_FRONT = 2
        const val PATENT_BACK = 3
        const val SALARY_REFERENCE = 4
        const val RECEIPT = 5
    }
}
