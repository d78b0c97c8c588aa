/*
 * Holds main-page state between data loads and NewMainPageUI: payment templates cached per balance
 * server, and the notification and campaign lists whose unread counts it pushes to the UI.
 * Templates reach the screen only once a current server is set and templates for that server have
 * arrived, so onServerChanged and onTemplatesUpdated may be called in either order. Each load
 * replaces the whole notification or campaign list, and makeAllNotificationsRead flips the flags
 * in place and reports zero counts.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage

import android.content.Context
import androidx.lifecycle.MutableLiveData
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.Locality
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.entities.PaymentTemplate

class NewMainPageFragmentStore(val ui: NewMainPageUI) {

    private var currentServer: BalanceServer? = null

    /**
     * Keyed by server so that switching accounts shows that server's templates without waiting for
     * a reload.
     */
    private val templatesByServer = mutableMapOf<BalanceServer, List<PaymentTemplate>>()
    val templates = MutableLiveData<List<PaymentTemplate>>()

    var notifications = arrayListOf<Notification>()
    var campaigns = arrayListOf<Campaign>()

    /**
     * Publishes with postValue, so it may run off the main thread; it also mirrors the list into
     * GlobalContext.paymentTemplates. With no server, or no entry for it, the previously shown
     * templates stay.
     */
    private fun invalidateTemplates() {
        if (currentServer != null) {
            // Попытаемся извлечь актуальные данные и отобразить на экране
            if (templatesByServer.containsKey(currentServer!!)) {
                templates.postValue(templatesByServer[currentServer!!])
                GlobalContext.paymentTemplates = templatesByServer[currentServer!!]
            }
        }
    }

    fun campaignsLoaded(campaigns: List<Campaign>) {
        this.campaigns.clear()
        this.campaigns.addAll(campaigns)
        // Only campaigns whose isRead equals false are counted; the UI receives just the count,
        // not the list.
        val unreadCampaigns = campaigns.filter { it.isRead == false }.toMutableList()
        ui.campaignsLodaed(unreadCampaigns.size)
    }

    fun makeAllNotificationsRead() {
        for (n in notifications) n.read = true
        for (n in campaigns) n.isRead = true

        // The UI is given zero counts directly instead of recounting the lists that were just
        // marked read.
        ui.campaignsLodaed(0)
        ui.notificationsUpdated(0)
    }

    fun notificationsLoaded(notifications: List<Notification>) {
        this.notifications.clear()
        this.notifications.addAll(notifications)

        val unreadNotification = notifications.filter { !it.read }.toMutableList()
        ui.notificationsUpdated(unreadNotification.size)
    }

    fun onLocalitySet(context: Context, locality: Locality) {
        CacheHelper.setUserLocality(context, locality)
    }

    fun onServerChanged(server: BalanceServer) {
        currentServer = server
        invalidateTemplates()
    }

    fun onTemplatesUpdated(context: Context, templates: List<PaymentTemplate>, server: BalanceServer) {
        templatesByServer[server] = templates
        invalidateTemplates()
        // The cache is written after publishing, so the screen updates even if saving is slow.
        CacheHelper.savePaymentTemplates(context, templates, server)
    }
}
