/*
 * Callbacks for adding either an Elcart card or a Visa or Mastercard card.
 */
package ru.solvanor.beeline_wallet.listeners

interface AddAccountListeners {
    fun addElcart()
    fun addVisaOrMasterCard()
}
