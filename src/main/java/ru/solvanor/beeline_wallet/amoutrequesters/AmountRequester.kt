package ru.solvanor.beeline_wallet.amoutrequesters

import android.content.Context

/**
 * Subclasses override requestAmount; this default makes no request.
 */
open class AmountRequester {
    /**
     * Возвращает остаток задолженности по реквизиту
     *
     * @param context контекст
     * @param id id сервиса
     * @param requisite реквизит
     * @param callback логика, обрабатывающая полученную сумму
     */
    open fun requestAmount(
        context: Context,
        id: Int,
        requisite: String,
        callback: (Double) -> Unit
    ) {
        // Reports zero synchronously, before requestAmount returns.
        callback(0.0)
    }
}
