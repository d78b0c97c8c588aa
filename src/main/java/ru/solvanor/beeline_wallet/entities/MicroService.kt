/*
 * Pairs a drawable resource id and a string resource id with an event name.
 */
package ru.solvanor.beeline_wallet.entities

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MicroService(
        @DrawableRes val image: Int,
        @StringRes val title: Int,
        val eventName: String)
