/*
 * Callbacks the more page raises for taps and language changes; it extends
 * AccountInfoBlockListener so one object also serves the account info block.
 */
package ru.solvanor.beeline_wallet.activities.main.morepage

import ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo.AccountInfoBlockListener

interface MorePageUIListener:AccountInfoBlockListener {
    fun onSettingsClick()
    fun onPushMessagesClick()
    fun onMyQrClick()
    fun onIdentificationClick()
    fun onHelpClick()
    fun onLangChanged()
    fun onReferalClick()
}
