/*
 * Holds one loan application as mutable fields, with helpers that derive the effective amount,
 * parsed dates and loan type from the raw values.
 */
package kg.balance.online_bank.models

import java.io.Serializable
import java.util.Date
import kg.balance.online_bank.utils.DateUtil

data class LoanApplication(
        var id: Long,
        var companyCode: Long,
        var applicationManagerId: Int? = 0,
        var rejectReason: String? = "",
        var availableSum: Int = 0,
        var sum: Int,
        var days: Int,
        var factAmount: Int?,
        var status: ApplicationStatus,
        var dateCreate: String,
        var dateEnd: String?,
        var type: Int,
        var hasActiveTransaction: Boolean?
) : Serializable {
    /**
     * Prefers factAmount when it is set: sum 5000 with factAmount null gives 5000.
     */
    fun amount() = factAmount ?: sum

    /**
     * The !! throws NullPointerException when the parser returns null.
     */
    fun createdDate(): Date = DateUtil.parseOnlineBankDateTime(dateCreate)!!

    // Falls back to the creation date when no end date is set
    fun endDate(): Date = DateUtil.parseOnlineBankDateTime(dateEnd ?: dateCreate)!!

    /**
     * Only type 0 maps to CREDIT; any other code, such as 1, gives CREDIT_LINE.
     */
    val loanType: LoanType
        get() = when (type) {
            0 -> LoanType.CREDIT
            else -> LoanType.CREDIT_LINE
        }
}
