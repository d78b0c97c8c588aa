/*
 * Serializable data holder for a company record where every field except id is nullable, plus a
 * first-character property derived from the name.
 */
package kg.balance.online_bank.models

import java.io.Serializable

data class ChildCompany(
    var id: Long,
    var name: String?,
    var address: String?,
    var email: String?,
    var desc: String?,
    var phones: String?,
    var shortName: String?,
    var isEnabled: Boolean?,
    var workingTime: String?,
    var parentCode: Int?
) : Serializable {
    /**
     * A null or empty name yields an empty string.
     */
    val firstChar: String
        get() = name?.firstOrNull()?.toString() ?: ""
}
