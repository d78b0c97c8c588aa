/*
 * Balance response mapped by Gson that holds a referral code; empty() returns an instance whose
 * code is null.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName

class BalanceModel {
    @SerializedName("referral_code")
    var referralCode: String? = null

    companion object {
        fun empty() = BalanceModel()
    }
}
