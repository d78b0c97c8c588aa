/*
 * Carries the can_accept flag, which stays false until it is set.
 */
package ru.solvanor.beeline_wallet.entities.packets

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PacketScoreInfo : Serializable {
    @SerializedName("can_accept")
    var canAccept: Boolean = false
}
