/*
 * Turns a string map into a URL-encoded form body. It also exposes the map's "action" entry as the
 * target URL, or an empty string when that entry is absent.
 */
package ru.solvanor.beeline_wallet.activities.visamc

import java.net.URLEncoder

class EpayPostDataBuilder(val data: Map<String, String>) {
    val url: String = data["action"] ?: ""

    private fun encode(text: String): String {
        return URLEncoder.encode(text, "UTF-8")
    }


    fun build(): ByteArray {
        val params = StringBuilder()
        for (key in data.keys) {
            params.append(
                "${encode(key)}=${encode(data[key] ?: "")}&"
            )
        }
        // Drops the trailing ampersand left by the loop.
        params.deleteCharAt(params.length - 1)
        return params.toString().toByteArray()
    }
}
