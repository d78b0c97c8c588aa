/*
 * Offer record with a version and an acceptance flag. Gson reads offerUrl from the offer_url key.
 */
package ru.solvanor.beeline_wallet.entities

import com.google.gson.annotations.SerializedName

class Offer(
        val id: Int,
        val name: String,
        val version: String,
        val accepted: Boolean,
        @SerializedName("offer_url") val offerUrl: String)
