/*
 * Callbacks through which the main screen's API layer reports errors, finished updates and loaded
 * payment methods.
 */
package ru.solvanor.beeline_wallet.activities.main

import ru.solvanor.beeline_wallet.entities.PaymentMethod

interface NewMainAPIListener{

    fun errorResponse(message: String)
    fun accountChangeError()
    fun updateFinished()
    fun requiredDataLoadError()
    fun loadPaymentMethods(methods: MutableList<PaymentMethod>)
}
