/*
 * Navigation callbacks for a payment flow. They open a confirmation page, a finish page and a 3-D
 * Secure confirmation page, and return to the main page.
 */
package ru.solvanor.beeline_wallet.listeners

import ru.solvanor.beeline_wallet.entities.Address
import ru.solvanor.beeline_wallet.entities.PayModel
import ru.solvanor.beeline_wallet.entities.PaymentData
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service

interface PayListener {
    /**
     * Takes every detail of the pending payment. yarosComment, comment and address are the only
     * nullable parameters, so every other argument must be supplied.
     */
    fun openConfirmationPage(
        service: Service, account: String, amount: String,
        serviceId: Int, message: String, title: String,
        yarosComment: String?, comment: String?, phones: List<String>, icon: String,
        smsSent: Boolean, paymentData: PaymentData,
        address: Address?, paymentMethod: PaymentMethod, details: Map<String, String>
    )

    fun openFinishPage(
        number: String,
        nameService: String,
        points: String,
        bill: String,
        serviceId: Int,
        serviceIcon: String
    )

    fun open3DSecureConfirmationPage(service: Service, payModel: PayModel)

    fun goToMainPage()
}
