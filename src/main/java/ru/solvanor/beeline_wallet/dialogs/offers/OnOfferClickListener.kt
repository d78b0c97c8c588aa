package ru.solvanor.beeline_wallet.dialogs.offers

/**
 * Position-based clicks from an offer row.
 */
interface OnOfferClickListener {
    fun onCheckboxClick(position: Int)
    fun onClickLink(position: Int)
}
