/*
 * Serializable service model whose Gson field names map JSON keys such as payAlarm and
 * category_id. It carries display, requisite, category and payment-method settings, and
 * getNumbersToNotify splits its comma-separated phone string into a list.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer

class Service(
    var id: Int,
    var name: String,
    var image: String?
) : ProviderDependentObject(), Serializable {

    @SerializedName(value = "payAlarm")
    var importantInfo: String? = null
    var specPhones: String? = null
    @SerializedName(value = "additionalFields")
    var isSpecialService = false
    var available = true
    var defaultRequisite: String? = null
    var requisiteName: String? = null
    var requisiteInvisible = false
    var requisiteMask: String? = null
    @SerializedName(value = "category_id")
    var categoryId: Int? = 0
    @SerializedName(value = "category_name")
    var categoryName: String? = null
    var urlPage: String? = null
    var fromHistory = false
    var blockedPaymentMethods: List<AccountType>? = emptyList()
    var server: BalanceServer? = null

    fun getNumbersToNotify(): List<String> {
        // A null or blank specPhones gives an empty list. Otherwise the string is split on commas
        // followed by optional spaces, so "a, b,c" becomes [a, b, c].
        if (specPhones != null && specPhones!!.trim { it <= ' ' }.isNotEmpty()) {
            val p = "\\,\\s*"
            val ph = specPhones!!.split(p.toRegex())

            // Kotlin's split keeps trailing empty strings, so "a," yields [a, ""] until this step
            // drops the empty one.
            return ph.dropLastWhile { it.isEmpty() }
        }
        return emptyList()
    }

    override fun toString(): String {
        // Shows the id in brackets before the name, e.g. "(5) Water".
        return String.format("(%d) %s", id, name)
    }
}
