/*
 * Callback that receives the phone number selected from a contact.
 */
package ru.solvanor.beeline_wallet.listeners

interface SelectContactListener {
    fun onContactNumberSelected(number: String)
}
