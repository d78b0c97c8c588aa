package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable referral totals; the JSON key count_targeted_users fills targetedUsersCount, while
 * count maps by name.
 */
class ReferredCount(val count: Int,
                    @SerializedName("count_targeted_users") val targetedUsersCount: Int) : Serializable
