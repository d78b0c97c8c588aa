/*
 * Holds the callbacks waiting for an SDK result and delivers each outcome to them. The notify
 * helpers build the code, Bundle and cause for the card data, cancel and error cases.
 */
package com.jallevan.elcard.sdk.callbacks

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jallevan.elcard.sdk.api.Constants
import com.jallevan.elcard.sdk.api.ElcardCodes
import com.jallevan.elcard.sdk.bundle.BundleFactory
import com.jallevan.elcard.sdk.error.CodedSdkException

/**
 * Синглтон обрабатывает действия отслеживания результата
 */
object ResultDispatcher {

    val listeners: MutableList<(code: Long, data: Bundle, cause: Throwable?) -> Unit> = mutableListOf()

    fun notifyListeners(code: Long, data: Bundle, cause: Throwable?) {
        // Invokes a snapshot of the list in order on the caller's thread and then removes those
        // entries. Each listener therefore fires once, and a listener added during delivery waits
        // for the next notification.
        Handler(Looper.getMainLooper())
            .let { listeners.toList().also { toInvoke -> toInvoke.forEach { it.invoke(code, data, cause) } } }
            .also { listeners.removeAll(it) }
    }

    fun notifyCardData(cardData: String) = notifyListeners(
        ElcardCodes.ERROR_OK,
        BundleFactory.bundleOf(Constants.BUNDLE_PARAM_CARD_DATA to cardData),
        null
    )

    fun notifyCancelled() = notifyListeners(
        ElcardCodes.ERROR_CANCELLED,
        BundleFactory.bundleOf(Constants.BUNDLE_PARAM_CANCELLED to true),
        null
    )

    fun notifyError(message: String) = notifyListeners(
        ElcardCodes.ERROR_RUNTIME_SDK,
        BundleFactory.bundleOf(Constants.BUNDLE_PARAM_MESSAGE to message),
        CodedSdkException("Can't prepare card data")
    )
}
