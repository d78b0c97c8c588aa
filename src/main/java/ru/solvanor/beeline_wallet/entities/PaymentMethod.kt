/*
 * Serializable payment account with a nullable balance and a selection flag; the JSON key
 * paymentMethod fills type.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType

class PaymentMethod(var id: Int = 0, var account: String = "",
                    var balance: Double? = 0.0, var selected: Boolean = false,
                    @SerializedName("paymentMethod") var type: AccountType = AccountType.NONE) : Serializable, Comparable<PaymentMethod> {
    /**
     * Only type and account count toward equality, so the same account with a different id,
     * balance or selected flag is equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is PaymentMethod && this.type == other.type && this.account == other.account
    }

    /**
     * Uses the same two fields as equals, keeping equal methods in one hash bucket.
     */
    override fun hashCode(): Int {
        return 31 * type.hashCode() + account.hashCode()
    }

    /**
     * Sorting follows the type's own ordering alone, so accounts of one type compare as zero.
     */
    override fun compareTo(other: PaymentMethod): Int {
        return this.type.compareTo(other.type)
    }
}
