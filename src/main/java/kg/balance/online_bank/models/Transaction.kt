/*
 * Serializable transaction record that parses its creation date and checks its status.
 */
package kg.balance.online_bank.models

import java.io.Serializable
import java.util.Date

import kg.balance.online_bank.utils.DateUtil

class Transaction(
        val id: Int,
        val sum: Int,
        val dateCreate: String,
        val dateEnd: String? = null,
        val state: TransactionStatus,
        var applicationId: Long,
        val days: Int,
        val commission: Int? = null
) : Serializable {

    /**
     * Throws NullPointerException when the parser returns null for dateCreate.
     */
    fun createdDate(): Date = DateUtil.parseOnlineBankTrnsactionDateTime(dateCreate)!!

    /**
     * True only for ACTIVE; NEW and all other states count as inactive.
     */
    fun isActive(): Boolean = state == TransactionStatus.ACTIVE
}
