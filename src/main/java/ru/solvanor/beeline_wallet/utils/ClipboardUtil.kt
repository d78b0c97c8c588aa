/*
 * Copies text to the system clipboard as a plain-text clip.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {

    fun copyText(context: Context?, text: String?) {
        // With a null context or no clipboard service, the method returns without copying.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
