/*
 * Holds one company's details as a serializable value, deriving its known instance from the
 * numeric code.
 */
package kg.balance.online_bank.models

import java.io.Serializable

/**
 * childCompanyAddresses defaults to an empty list when omitted, but an explicit null is still
 * accepted.
 */
data class Company(
    val name: String?,
    val code: Int,
    val address: String?,
    val email: String?,
    val desc: String?,
    val logo: String?,
    val phones: String?,
    val shortName: String?,
    val isEnabled: Boolean?,
    val workingTime: String?,
    val tempDisabled: Boolean,
    val tempDisabledReason: String?,
    val financeCondition: FinanceCondition?,
    val childCompanyAddresses: List<ChildCompany>? = emptyList()
) : Serializable {
    // A company exists when its code maps to a known instance
    fun exists(): Boolean = companyInstance != CompanyInstance.UNKNOWN

    val commissionEntry: Commission?
        get() = null
    /**
     * Looked up from code on every access and has no backing field, so it is neither serialized
     * nor part of equals or hashCode.
     */
    val companyInstance: CompanyInstance
        get() = CompanyInstance.getByCode(code)
}
