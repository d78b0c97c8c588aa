/*
 * Public entry points of the SDK. A caller's callback is wrapped and added to ResultDispatcher's
 * shared listener list, and then the card screen is started. The result reaches the callback when
 * ResultDispatcher notifies its listeners. dispatchError turns any Throwable into fixed display
 * text and never returns the error's own message.
 */
package com.jallevan.elcard.sdk.api

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.jallevan.elcard.sdk.R
import com.jallevan.elcard.sdk.callbacks.ResultDispatcher
import com.jallevan.elcard.sdk.error.CodedSdkException
import com.jallevan.elcard.sdk.error.SdkException
import com.jallevan.elcard.sdk.input.ContextHolder
import com.jallevan.elcard.sdk.ui.BindCardActivity
import com.jallevan.elcard.sdk.ui.ConfirmCardActivity
import kotlin.jvm.JvmStatic

/**
 * ElcardAPI отвечает за методы публичного API SDK. При вызове методов этого класса,
 * не забывайте предоставлять контекст [Context].
 */
@Keep
object ElcardAPI {

    @Keep
    @JvmStatic
    @JvmName("bindCard")
    fun bindCard(context: Context?, callback: ElcardResultCallback) {
        // The callback is added before the null check, so a null context still reports
        // ERROR_RUNTIME_SDK with an empty Bundle, both to this callback and to every other waiting
        // listener.
        setResultListener(callback)

        if (context == null) {
            ResultDispatcher.notifyListeners(ElcardCodes.ERROR_RUNTIME_SDK,
                Bundle(),
                CodedSdkException("Empty context"))
            return
        }

        val holder = ContextHolder(context)
        holder.context?.startActivity(Intent(holder.context, BindCardActivity::class.java))
    }

    @Keep
    @JvmStatic
    @JvmName("confirmCard")
    private fun confirmCard(context: Context?, callback: ElcardResultCallback) {
        setResultListener(callback)

        if (context == null) {
            ResultDispatcher.notifyListeners(ElcardCodes.ERROR_RUNTIME_SDK,
                Bundle(),
                CodedSdkException("Empty context"))
            return
        }

        val holder = ContextHolder(context)
        holder.context?.startActivity(Intent(holder.context, ConfirmCardActivity::class.java))
    }

    /**
     * метод для безопасного получения строкового представления ошибки.
     * Следует использовать метод вместо прямого вызова [Throwable.localizedMessage]
     */
    @Keep
    @JvmStatic
    @JvmName("dispatchError")
    fun dispatchError(context: Context?, error: Throwable): String? {
        if (context == null) return null

        // A CodedSdkException gets a fixed text that is not a string resource, while any other
        // Throwable gets ec_error_undefined.
        return when {
            // User friendly локализированный текст
            error is SdkException -> if (error is CodedSdkException) {
                "Внутренняя ошибка"
            } else context.getString(R.string.ec_error_undefined)
            // в любом другом случае показываем стандартную строку
            else -> context.getString(R.string.ec_error_undefined)
        }
    }

    @Keep
    @JvmStatic
    @JvmName("setResultListener")
    private fun setResultListener(listener: ElcardResultCallback) {
        // Each call adds a new wrapper, so a callback registered twice runs twice on the next
        // notification.
        ResultDispatcher.listeners.add { code, data, cause ->
            listener.onResult(code, data, cause)
        }
    }
}
