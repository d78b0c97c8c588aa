/*
 * Maps each identification state of the user to a string resource for display;
 * AWAITING_VERIFICATION and AWAITING_APPROVAL use the same text, so they look the same on screen.
 */
package ru.solvanor.beeline_wallet.entities.user

import androidx.annotation.StringRes

import ru.solvanor.beeline_wallet.R

enum class IdentificationStatus(@StringRes val title: Int) {
    NOT_IDENTIFIED(R.string.you_are_not_identified_user),
    IDENTIFIED_ONLINE(R.string.you_are_online_identified_user),
    IDENTIFIED(R.string.you_are_identified_user),
    AWAITING_VERIFICATION(R.string.awaiting_verification),
    AWAITING_APPROVAL(R.string.awaiting_verification),
    ERROR(R.string.error)
}
