/*
 * Holds the payment screen's state so it survives activity recreation. initWithExtras parses the
 * launch Bundle into these fields and compares the service's server with the active payment
 * method's server. PaymentActivity reads the fields to fill the form and writes the service,
 * amount, requisite and details back after confirmation. A mismatch is logged as an event and
 * published through serviceAndServerInconsistencyFound.
 */
package ru.solvanor.beeline_wallet.features.payment

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.utils.MobileOperatorsUtil

class PaymentActivityViewModel(app: Application) : AndroidViewModel(app) {
    lateinit var service: Service

    private var title: String? = null
    private var iconExtra: String? = null

    var requisite: String = ""

    var amount: Float = 0f

    var amountIsConstant = false
        private set

    /**
     * The icon extra takes priority over the service image, and an empty string is used when both
     * are null. Reading this before service is set throws.
     */
    val icon: String
        get() = iconExtra ?: service.image ?: ""

    var notifyNumbers: List<String> = emptyList()
        private set

    var details: Map<String, String> = hashMapOf()

    val serviceAndServerInconsistencyFound =
        MutableLiveData<Boolean>()

    /**
     * Trims each comma-separated entry and keeps only 12-character ones that start with "996". For
     * example, "996555123456, 0555123456" becomes ["996555123456"], and empty input gives an empty
     * list.
     */
    private fun splitNumbers(numbersString: String): List<String> {
        return numbersString.split(",").map { it.trim() }.filter {
            it.length == 12 && it.startsWith("996")
        }
    }

    fun getTitle(default: String): String {
        return title ?: default
    }

    fun initWithExtras(context: Context, extras: Bundle?) {
        extras?.let {
            // The cast throws if the service extra is missing or is not a Service.
            service = it.get(PaymentActivity.KEY_SERVICE) as Service
            title = it.getString(PaymentActivity.KEY_TITLE)
            iconExtra = it.getString(PaymentActivity.KEY_ICON)
            requisite = it.getString(PaymentActivity.KEY_REQUISITE, "")
            amount = it.getFloat(PaymentActivity.KEY_PAYMENT_AMOUNT, 0f)
            notifyNumbers = splitNumbers(it.getString(PaymentActivity.KEY_PAYMENT_NOTIFY_NUMBERS, ""))
            amountIsConstant = it.getBoolean(PaymentActivity.KEY_PAYMENT_AMOUNT_CONSTANT, false)
            // Without this key, details keeps its previous value, which starts as an empty map.
            if (it.containsKey(PaymentActivity.KEY_DETAILS)) {
                details = it.getSerializable(PaymentActivity.KEY_DETAILS) as Map<String, String>
            }

            val paymentMethod = CacheHelper.getActivePaymentMethod(context)

            val serviceServer = service.server
            // No check is done when the service has no server.
            if (serviceServer != null && paymentMethod.type.server != serviceServer) {
                App.logEvent(
                    "Service_Inconsistency",
                    EventData("Service", service.name),
                    EventData("Service_Id", service.id),
                    EventData("Service_Server", serviceServer.name),
                    EventData("Payment_Method", paymentMethod.type.name),
                    EventData("Payment_Method_Server", paymentMethod.type.server.name)
                )
                // LiveData keeps this value, so the observer that PaymentActivity registers right
                // after this call still receives it.
                serviceAndServerInconsistencyFound.postValue(true)
            }
        }
    }

    /**
     * Reads the active payment method on every call rather than caching it.
     */
    fun isMobileService(context: Context): Boolean {
        val paymentMethod = CacheHelper.getActivePaymentMethod(context)
        return MobileOperatorsUtil.isMobileNumberService(paymentMethod, service.id)
    }
}
