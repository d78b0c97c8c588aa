/*
 * Describes one entry of a useful-services list by resource ids, a link and an event name.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.useful

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class Useful(
    @StringRes val title: Int,
    @StringRes val subtitle: Int,
    @DrawableRes val icon: Int,
    val deeplink: String,
    val eventName: String
)
