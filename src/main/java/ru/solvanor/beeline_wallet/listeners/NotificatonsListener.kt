/*
 * Declares a single callback, isCampaign, that takes no arguments and returns nothing.
 */
package ru.solvanor.beeline_wallet.listeners

interface NotificatonsListener {
    fun isCampaign()
}
