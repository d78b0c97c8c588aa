/*
 * Looks up services in the shared GlobalContext.services list, maps them to provider-specific
 * service codes, and decides whether a chosen service opens its own screen or continues through
 * the caller's normal payment flow. Lookups by id, by name and by code all scan
 * GlobalContext.services. Code lookups use the Umai table when the payment method's server is Umai
 * and the DosCredo table otherwise. Per-category counts live in a shared map that is built on the
 * first count query and rebuilt by countServices. specialProcessing checks identification, then
 * blocked payment methods, then dispatches on the service code, and returns true when it opened a
 * screen, redirect or dialog itself.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import java.util.Date

import kg.balance.commons.logger.EventData
import kg.balance.commons.logger.Times

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.CarTaxCalculatorActivity
import ru.solvanor.beeline_wallet.activities.FrunzeQrActivity
import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodActivity
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodPharmaciesActivity
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodShopsActivity
import ru.solvanor.beeline_wallet.activities.payments.SpecialServiceActivity
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.HistoryInfo
import ru.solvanor.beeline_wallet.entities.PaymentExtras
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.ProviderCode
import ru.solvanor.beeline_wallet.entities.ProviderDependentObject
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.exceptions.InvalidServiceNameException
import ru.solvanor.beeline_wallet.extensions.isIn
import ru.solvanor.beeline_wallet.features.lalafo.LalafoLoaderActivity
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.views.toast

object ServicesUtil {

    /**
     * Maps a category id to its number of services. It stays empty until countServices runs, and
     * getCountForCategory rebuilds it whenever it is empty.
     */
    private val servicesCountByCategory = hashMapOf<Int, Int>()

    /**
     * Gives every item with a null provider the server's default provider. The items are changed
     * in place and the same list is returned, so items that already have a provider keep it.
     */
    fun <T: ProviderDependentObject> checkProvider(items: List<T>, server: BalanceServer): List<T> {
        for (item in items) {
            if (item.provider == null) item.provider = server.defaultServiceProvider
        }
        return items
    }

    /**
     * Clears the counts and recounts from scratch, skipping services with no category. Example:
     * categories [3, 3, null, 5] give {3: 2, 5: 1}.
     */
    fun countServices(services: List<Service>) {
        servicesCountByCategory.clear()
        for (service in services) {
            if (service.categoryId == null) continue
            // The count is seeded with 0 first, so the let below always finds a value to
            // increment.
            if (!servicesCountByCategory.containsKey(service.categoryId!!)) servicesCountByCategory[service.categoryId!!] = 0

            servicesCountByCategory[service.categoryId!!]?.let {
                servicesCountByCategory[service.categoryId!!] = it + 1
            }
        }
    }

    /**
     * If the services produce no categories at all, the map stays empty and every call recounts
     * the whole list.
     */
    fun getCountForCategory(categoryId: Int): Int {
        if (servicesCountByCategory.isEmpty()) countServices(GlobalContext.services)
        // A category missing from the map reports 0, so getValue is never reached for an absent
        // key.
        return if (servicesCountByCategory.containsKey(categoryId)) servicesCountByCategory.getValue(categoryId)
        else 0
    }

    /**
     * Chooses the code table from the account's server: Umai for Umai servers, DosCredo for all
     * others. If that provider has no table, the result is null.
     */
    fun getServiceByCode(serviceCode: String, account: PaymentMethod): Service? {
        val providerCode = if (account.type.server.isUmai()) {
            ProviderCode.Umai
        } else {
            ProviderCode.DosCredo
        }

        return if (GlobalContext.serviceIdByCode.containsKey(providerCode)) {
            val servicesId = GlobalContext.serviceIdByCode[providerCode]!!
            // An unknown code falls back to id 0, which returns null unless some service actually
            // has id 0.
            getServiceById(servicesId[serviceCode] ?: 0)
        } else {
            null
        }
    }

    fun getServiceById(serviceId: Int): Service? {
        return try {
            // first throws NoSuchElementException when nothing matches, and that exception is
            // caught here to return null. Each call does a linear scan of the list.
            GlobalContext.services.first { it.id == serviceId }
        } catch (exc: NoSuchElementException) {
            null
        }
    }

    /**
     * Prefers a match on both id and name. If there is none, the exception sends it to the id-only
     * lookup, so a name mismatch still returns a service with that id when one exists.
     */
    fun getServiceById(serviceId: Int, serviceName: String?): Service?{
        return try {
            GlobalContext.services.first { it.id == serviceId && it.name == serviceName }
        } catch (exc: Exception) {
            getServiceById(serviceId)
        }
    }

    /**
     * Unlike getServiceById, a missing service is an error here, so callers must catch
     * InvalidServiceNameException. When several services share the name, the first in list order
     * wins.
     */
    fun getServiceByName(serviceName: String): Service{
        try {
            return GlobalContext.services.first { it.name == serviceName }
        } catch (exc: Exception) {
            throw InvalidServiceNameException(serviceName)
        }
    }

    fun getServiceCode(serviceId: Int, account: PaymentMethod): String {
        // Uses the same provider choice as getServiceByCode, so codes and ids resolve against the
        // same table for a given account.
        val providerCode = if (account.type.server.isUmai()) ProviderCode.Umai else ProviderCode.DosCredo

        return if (GlobalContext.serviceCodesById.containsKey(providerCode)) {
            // Both the default argument and the elvis fall back to "__unknown__". That value
            // matches none of the codes in specialProcessing, so it lands in that method's final
            // else branch.
            GlobalContext.serviceCodesById[providerCode]!!.get(serviceId, "__unknown__")?: "__unknown__"
        } else {
            "__unknown__"
        }
    }

    /**
     * Resolves the code against the currently active payment method, not the one stored with the
     * history entry. An entry without a service id falls back to a name lookup, and an unknown
     * name yields "__unknown__" instead of throwing.
     */
    fun getServiceCode(historyItem: HistoryInfo, context: Context): String{
        val activeAccount = CacheHelper.getActivePaymentMethod(context)

        val serviceCode = if (historyItem.serviceId !=null){
            getServiceCode(historyItem.serviceId!!, activeAccount)
        }else {
            try {
                val service = getServiceByName(historyItem.serviceName)
                getServiceCode(service.id, activeAccount)
            }catch (exc: Exception){
                "__unknown__"
            }
        }

        return serviceCode
    }

    fun getServicesByCategory(categoryId: Int): List<Service> {
        return GlobalContext.services.filter { it.categoryId == categoryId }
    }

    fun hasRequisiteMask(service: Service?): Boolean {
        // A null service, a null mask, or a mask of only whitespace all count as having no mask.
        return service?.requisiteMask?.trim()?.isNotEmpty() == true
    }

    fun paymentMethodsToString(methods: List<AccountType>, context: Context): String {
        return methods.joinToString(", ") {
            context.getString(it.nameRes)
        }
    }

    /**
     * Returns true only for exact matches against this fixed list. The list is kept apart from the
     * dispatch in specialProcessing, so routing a new code there does not add it here.
     */
    fun repayBlocked(serviceCode: String): Boolean {
        return serviceCode.isIn(
                listOf("yaros_cafe", "cinematica", "nambafood_cafe","nambafood_pharmacy", "lalafo", "riom_auto")
        )
    }

    fun serviceIsRestricted(method: PaymentMethod?, service: Service): Boolean {
        // A null method always counts as restricted. A non-null method is restricted only when the
        // service's blocked list exists and contains its type.
        return method == null || (service.blockedPaymentMethods?.contains(method.type) == true)
    }

    fun specialProcessing(context: Context, account: PaymentMethod, service: Service, source: String): Boolean {
        return specialProcessing(context, account, service, source, null)
    }

    fun specialProcessing(context: Context, account: PaymentMethod, service: Service, source: String, extras: PaymentExtras?): Boolean {
        // This check always reads the UMAI user info, whatever the account's server. An
        // unidentified user is sent to identification and the call returns true, so the caller
        // does not go on to pay.
        if (!CacheHelper.getUserInfo(context, BalanceServer.UMAI).isIdent) {
            context.startActivity(Intent(context, InformationIdentificationActivity::class.java))
            context.toast(R.string.only_idents_allowed)
            return true
        }

        // The !! below depends on this check. account is non-null in this signature, so a
        // restricted result means blockedPaymentMethods is non-null and contains the account type.
        if (serviceIsRestricted(account, service)) {
            val restrict = context.getString(
                    R.string.service_is_unavailable_from_this_payment_methods, paymentMethodsToString(service.blockedPaymentMethods!!, context)
            )
            context.toast(restrict)
            return false
        }

        // The code comes from the account's provider table. Codes that are unknown or not listed
        // here fall through to the final else.
        return when (getServiceCode(service.id, account)) {
            "car_tax" -> when {
                else -> {
                    // openServiceTime is stamped before the car tax and nambafood screens open.
                    // The lalafo, cinematica and ticketkg branches leave it unchanged.
                    Times.openServiceTime = Date()
                    context.startActivity(Intent(context, CarTaxCalculatorActivity::class.java).apply {
                        putExtra("service", service)
                    })
                    App.logEvent("Open_Car_Tax_Calc")
                    App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
                    true
                }
            }

            "lalafo" -> when {
                else -> {
                    context.startActivity(Intent(context, LalafoLoaderActivity::class.java).apply {
                        putExtra("service", service)
                        // The requisite is forwarded only when extras supplies a non-null one.
                        if (extras?.requisite != null) {
                            putExtra("requisite", extras.requisite)
                        }
                    })
                    App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
                    true
                }
            }

            "nambafood_cafe" -> when {
                else -> {
                    Times.openServiceTime = Date()
                    context.startActivity(Intent(context, NambaFoodActivity::class.java).apply {
                        putExtra("service", service)
                    })
                    App.logEvent("Open_Namba_Food")
                    App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
                    true
                }
            }

            "nambafood_pharmacy" -> when {
                else -> {
                    Times.openServiceTime = Date()
                    context.startActivity(Intent(context, NambaFoodPharmaciesActivity::class.java).apply {
                        putExtra("service", service)
                    })
                    App.logEvent("Open_Namba_Food_Pharmacy")
                    App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
                    true
                }
            }

            "nambafood_shops" -> when {
                else -> {
                    Times.openServiceTime = Date()
                    context.startActivity(Intent(context, NambaFoodShopsActivity::class.java).apply {
                        putExtra("service", service)
                    })
                    App.logEvent("Open_Namba_Food_Shops")
                    App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
                    true
                }
            }

            "cinematica" -> when {
                // If the app is installed, the dialog offers to launch it; otherwise the else
                // branch offers the website. Either way the method returns true at once, while the
                // launch happens only on the button click and the events are logged when the
                // dialog is shown.
                PackagesUtil.isPackageExisted(context, "kg.cinematica.app") -> {
                    DialogUtils.showAlertDialog(
                            context, service.name, context.getString(R.string.you_will_be_redirected_to_app_s, service.name),
                            object : DialogListener {
                                override fun onButtonClick() =
                                        context.startActivity(context.packageManager.getLaunchIntentForPackage("kg.cinematica.app"))
                            }
                    )
                    App.logEvent("Open_Cinematica")
                    App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
                    true
                }

                else -> {
                    DialogUtils.showAlertDialog(
                            context, service.name, context.getString(R.string.you_will_be_redirected_to_site_s, service.name),
                            object : DialogListener {
                                override fun onButtonClick() =
                                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://cinematica.kg")))
                            }
                    )
                    App.logEvent("Open_Cinematica")
                    App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
                    true
                }
            }

            "ticketkg" -> when{
                else ->{
                    DialogUtils.showAlertDialog(
                        context, service.name, context.getString(R.string.you_will_be_redirected_to_site_s, service.name),
                        object : DialogListener {
                            // Unlike the cinematica branches, ticketkg logs its events only when
                            // the user confirms the dialog, not when it is shown.
                            override fun onButtonClick() {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://ticket.kg")))
                                App.logEvent("Open_TicketKg")
                                App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
                            }
                        }
                    )
                    true
                }
            }

            else -> when {
                // A special service opens the special-service screen only when neither the service
                // nor the extras provide numbers to notify. Null extras or null notifyNumbers
                // count as blank.
                service.isSpecialService && service.getNumbersToNotify().isEmpty() && (extras?.notifyNumbers ?: "").isBlank() -> {
                    context.startActivity(
                            Intent(context, SpecialServiceActivity::class.java).apply {
                                putExtra("service_name", service.name)
                                putExtra("service_image", service.image)
                            }
                    )
                    true
                }

                // This recomputes the same code as the outer when and is reached only when the
                // special-service case above did not apply. If nothing matches, false tells the
                // caller to go on with its normal flow.
                getServiceCode(service.id, account) == "frunze_market" -> {
                    context.startActivity(Intent(context, FrunzeQrActivity::class.java).apply {
                        putExtra("service", service.name)
                        putExtra("service_image", service.image)
                    })
                    true
                }

                else -> false
            }
        }
    }
}
