/*
 * Buffers the results of separate loads in memory and writes them through CacheHelper only when
 * saveDataInCache runs and settings are present. Categories and services are kept per
 * BalanceServer, so a second save for the same server replaces the first. The other values keep
 * only their last save.
 */
package ru.solvanor.beeline_wallet.api.dataloader

import android.content.Context
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.entities.Locality
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.ServiceCode
import ru.solvanor.beeline_wallet.entities.Settings

/**
 * Collects what RequiredDataLoader receives, then writes it to the cache in one go.
 */
class RequiredDataSaver {
    private val categories = HashMap<BalanceServer, List<Category>>()
    private val services = HashMap<BalanceServer, List<Service>>()
    private var paymentMethods: List<PaymentMethod> = emptyList()
    private var settings: Settings? = null
    private var localities: List<Locality> = emptyList()
    /**
     * Only serviceCodes can be read from outside, but it still changes only through
     * saveServiceCodes.
     */
    var serviceCodes: List<ServiceCode> = emptyList()
        private set

    fun saveCategories(list: List<Category>, server: BalanceServer) { categories[server] = list }
    fun saveServices(list: List<Service>, server: BalanceServer) { services[server] = list }
    fun saveServiceCodes(list: List<ServiceCode>) { serviceCodes = list }
    fun savePaymentMethods(list: List<PaymentMethod>) { paymentMethods = list }
    fun saveSettings(settings: Settings?) { this.settings = settings }
    fun saveLocalities(list: List<Locality>) { localities = list }

    /**
     * Without the user's settings the load failed: nothing is written and false is returned.
     */
    fun saveDataInCache(context: Context): Boolean {
        // The check comes before any write, so a load without settings leaves the cache as it was
        // rather than half updated.
        val settings = settings ?: return false
        categories.forEach { (server, list) -> CacheHelper.saveCategories(context, list, server) }
        services.forEach { (server, list) -> CacheHelper.saveServices(context, list, server) }
        // Values that were never saved go out as empty lists, while a server with no saved
        // categories or services gets no call at all.
        CacheHelper.saveServiceCodes(context, serviceCodes)
        CacheHelper.savePaymentMethods(context, paymentMethods)
        CacheHelper.saveSettings(context, settings)
        CacheHelper.saveLocalities(context, localities)
        return true
    }
}
