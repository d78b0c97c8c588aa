/*
 * Callbacks for the registration steps: needing a virtual number, a registered number, a
 * get-number click and a received AccessToken.
 */
package ru.solvanor.beeline_wallet.listeners

import ru.solvanor.beeline_wallet.entities.AccessToken

interface RegistrationListener {
    fun onNeedVirtualNumber()

    fun onNumberRegistered(number: String)
    fun onGetVirtualNumberClick()
    fun onTokenReceived(token: AccessToken)
}
