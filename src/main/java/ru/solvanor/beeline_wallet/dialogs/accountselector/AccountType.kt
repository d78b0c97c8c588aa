/*
 * Lists the kinds of payment method, each with an icon, a display name, whether a balance is shown
 * and the BalanceServer it belongs to.
 */
package ru.solvanor.beeline_wallet.dialogs.accountselector

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import ru.solvanor.beeline_wallet.R

/**
 * AccountViewHolder uses hasBalance to choose between a number with the currency sign and the
 * type's name; only BEELINE and DOS have it.
 */
enum class AccountType(@DrawableRes val imageRes: Int, @StringRes val nameRes: Int, val hasBalance: Boolean, val server: BalanceServer) {
    NONE(R.drawable.ic_som, R.string.not_selected, false, BalanceServer.NONE),
    BEELINE(R.drawable.ic_som, R.string.my_account, true, BalanceServer.UMAI),
    DOS(R.drawable.ic_wallet, R.string.electronic_wallet, true, BalanceServer.DOS),
    ELCART(R.drawable.ic_elcart, R.string.elcart, false, BalanceServer.UMAI),
    VISA(R.drawable.logo_visa, R.string.visa, false, BalanceServer.UMAI),
    MASTERCARD(R.drawable.logo_mastercard, R.string.mastercard, false, BalanceServer.UMAI),
}
