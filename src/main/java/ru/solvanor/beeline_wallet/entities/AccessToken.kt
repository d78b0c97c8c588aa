/*
 * Token response mapped by Gson; setting expires_in also stores refreshThreshold as an absolute
 * time in epoch milliseconds.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName

import java.util.Date

class AccessToken {
    @SerializedName("access_token")
    var accessToken: String? = null
    @SerializedName("refresh_token")
    var refreshToken: String? = null
    var token_type: String? = null
    var scope: String? = null
    var jti: String? = null
    var expires_in = 0
        set(value) {
            field = value
            // Converts relative seconds into a deadline: expires_in 3600 set at time t gives t +
            // 3,600,000 ms.
            refreshThreshold = Date().time + 1000 * expires_in
        }
    var refreshThreshold: Long = 0
        private set

    fun hasAccessToken(): Boolean {
        return accessToken != null && accessToken!!.isNotEmpty()
    }

}
