/*
 * Callbacks that the main page view raises to its host for search, contact picking, transfers to a
 * phone or card, notifications, locality, help, gifts, useful items, fast items, adding a card and
 * pull-to-refresh. It also inherits the callbacks of the account selector sheet and of the account
 * info, campaigns and identification status blocks, so one host handles them all.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage

import ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo.AccountInfoBlockListener
import ru.solvanor.beeline_wallet.activities.main.blocks.campaigns.CampaignsBlockListener
import ru.solvanor.beeline_wallet.activities.main.blocks.identication.IdentificationStatusBlockListener
import ru.solvanor.beeline_wallet.activities.main.mainpage.useful.Useful
import ru.solvanor.beeline_wallet.dialogs.listeners.SelectAccountBottomSheetListener

interface NewMainPageUIListener : SelectAccountBottomSheetListener, AccountInfoBlockListener, CampaignsBlockListener, IdentificationStatusBlockListener {

    fun onSearchClick()

    fun onSelectContactClick()

    fun onTransferToPhoneFocused()

    fun onTransferToPhoneClick(phoneNumber: String)

    fun onTransferToCardClick(cardNumber: String)

    fun onTransferClick()

    fun onNotificationsClick()

    fun onLocalityClick()

    fun onHelpClick()

    fun onGiftClick()

    fun onUsefulClick(useful: Useful)

    fun onFastItemClick(position: Int)

    fun onAddCardClick()

    fun onPullToRefresh()

}
