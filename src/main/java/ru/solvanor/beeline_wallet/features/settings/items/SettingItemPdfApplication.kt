/*
 * Settings row titled "PDF" that carries a base64 string, with optional share and view callbacks.
 */
package ru.solvanor.beeline_wallet.features.settings.items

open class SettingItemPdfApplication(val base64: String): SettingItem("PDF") {

    /**
     * Stays null until doOnShare is called, so callers must null-check it, unlike onClick.
     */
    var onShare: ((String) -> Unit)? = null
    fun doOnShare(callback: (String) -> Unit): SettingItemPdfApplication {
        onShare = callback
        return this
    }

    var onView: ((String) -> Unit)? = null
    fun doOnView(callback: (String) -> Unit): SettingItemPdfApplication {
        onView = callback
        return this
    }

}
