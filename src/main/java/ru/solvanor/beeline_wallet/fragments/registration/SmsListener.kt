package ru.solvanor.beeline_wallet.fragments.registration

/**
 * Receives the text of an incoming SMS message as a plain string.
 */
interface SmsListener {
    fun messageReceived(smsMassage: String)
}
