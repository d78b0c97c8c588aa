/*
 * Starts the payment screen for a service after checking that the active payment method may pay
 * for it and that the user is identified. The four entry points (service only, service with
 * requisite and amount, saved template, phone number) each resolve a Service and then call the
 * seven-argument launch, which does the checks and builds the intent. Each instance holds a source
 * label, which is logged on every launch, and a details map, which is passed to every payment
 * intent it starts. A false result means no payment screen was opened.
 */
package ru.solvanor.beeline_wallet.features.payment

import android.content.Context
import android.content.Intent

import kg.balance.commons.logger.EventData

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.utils.MobileOperatorsUtil
import ru.solvanor.beeline_wallet.utils.ServicesUtil
import ru.solvanor.beeline_wallet.views.toast

/**
 * The details map is put into every intent as the "details" extra, so all launches from one
 * instance carry the same map.
 */
class PaymentLauncher(val source: String, val details: HashMap<String, String> = HashMap()) {
    constructor(source: String) : this(source, hashMapOf())

    fun launch(context: Context, service: Service): Boolean {
        // Passes an empty requisite and a zero amount, so the payment screen opens without a
        // prefilled account or sum.
        return launch(context, service, "", 0F)
    }

    fun launch(context: Context, service: Service, requisite: String, amount: Float): Boolean {
        // The empty notifyNumbers makes the full launch use the service's specPhones; the amount
        // is editable and no icon is sent.
        return launch(context, service, requisite, amount, "", isConstantAmount = false, icon = null)
    }

    fun launch(
        context: Context,
        service: Service,
        requisite: String,
        amount: Float,
        notifyNumbers: String,
        isConstantAmount: Boolean,
        icon: String?
    ): Boolean {

        // The event is logged before any check, so it is recorded even when the launch is then
        // refused.
        App.logEvent("ViewService", EventData("Name", service.name), EventData("Source", source))
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(context)
        ServicesUtil.let {
            // The restriction is checked against the payment method read from the cache; when
            // restricted, the toast names the blocked methods and nothing is started.
            if (it.serviceIsRestricted(activePaymentMethod, service)) {
                toast(
                    context,
                    context.getString(
                        R.string.service_is_unavailable_from_this_payment_methods,
                        it.paymentMethodsToString(service.blockedPaymentMethods!!, context)
                    )
                )
                return false
            }
        }
        //Проверка на то, что пользователь идентифицирован
        if (!CacheHelper.getUserInfo(context, BalanceServer.UMAI).isIdent) {
            // An unidentified user is sent to the identification screen instead of the payment
            // screen.
            context.startActivity(Intent(context, InformationIdentificationActivity::class.java))
            toast(context, R.string.only_idents_allowed)
            return false
        }
        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("service", service)
        intent.putExtra("requisite", requisite)
        intent.putExtra("payment_amount", amount)
        intent.putExtra("payment_amount_constant", isConstantAmount)
        intent.putExtra("icon", icon)
        // A blank value such as "  " counts as absent; the fallback to specPhones or "" means this
        // extra is never null.
        if (notifyNumbers.isNotBlank()) {
            intent.putExtra("payment_required_numbers", notifyNumbers)
        } else {
            intent.putExtra("payment_required_numbers", service.specPhones ?: "")
        }
        intent.putExtra("details", details)

        context.startActivity(intent)
        // True only means the payment screen was requested.
        return true
    }

    fun launch(context: Context, template: PaymentTemplate): Boolean {
        //для способа оплаты Umai берём umaiId шаблона, если он задан, иначе id из шаблона
        var serviceId = template.service.id
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(context)
        // Example: with id 15, umaiId 42 and an Umai method, service 42 is looked up; with umaiId
        // 0 or another method, service 15.
        if (activePaymentMethod.type.server.isUmai() && template.service.umaiId > 0) {
            serviceId = template.service.umaiId
        }
        val service =
            ServicesUtil.getServiceById(serviceId)
        // The icon URL always uses the template's imagePath, even when umaiId chose the service.
        val iconUrl = context.getString(R.string.icon_adress_show) + template.service.imagePath
        return if (service != null) {
            launch(
                context,
                service,
                template.destination,
                template.amount,
                template.numbersToNotify?.let {
                    // ["0555", "0777"] becomes "0555,0777"; an empty or null list gives "", which
                    // falls back to specPhones.
                    when {
                        it.isNotEmpty() -> it.joinToString(",")
                        else -> ""
                    }
                } ?: "",
                false,
                iconUrl
            )
        } else {
            // With no matching service, nothing is logged and no screen starts.
            false
        }
    }

    fun launch(context: Context, phoneNumber: String): Boolean {
        val activePaymentMethod =
            CacheHelper.getActivePaymentMethod(context)
        // The operator's service code comes from the phone number; the service is then looked up
        // for that code and the active payment method.
        val serviceCode = MobileOperatorsUtil.getServiceCode(phoneNumber)
        ServicesUtil.getServiceByCode(serviceCode, activePaymentMethod)
            ?.let { service ->
                launch(context, service, phoneNumber, 0f)
                // Returns true once a service is found; the inner launch's result is not passed
                // on.
                return true
            } ?: run {
            // No service exists for this operator code and payment method.
            return false
        }
    }
}
