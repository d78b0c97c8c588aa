/*
 * Holds the user's full name from the JSON key full_name; the setter is private, so other code can
 * read the name but not assign it.
 */
package ru.solvanor.beeline_wallet.entities.user

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WalletUserInfo: Serializable {
    @SerializedName("full_name")
    var fullName: String? = null
        private set
}
