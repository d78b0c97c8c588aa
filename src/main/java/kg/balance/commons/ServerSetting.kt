/*
 * The servers' address, one setting for the wallet and its modules: the system property
 * "wallet.server". Unset, a request goes to the host its code names; set (e.g.
 * http://127.0.0.1:8080), it goes there, with the original host as the first path segment.
 */
package kg.balance.commons

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

object ServerSetting {
    const val NAME = "wallet.server"

    fun redirect(request: Request): Request {
        val server = System.getProperty(NAME)
        if (server.isNullOrEmpty()) return request
        val base = server.trimEnd('/').toHttpUrl()
        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port)
            .encodedPath("/" + request.url.host + request.url.encodedPath).build()
        return request.newBuilder().url(url).build()
    }

    /** The same for a URL the code opens itself (HttpURLConnection). */
    @JvmStatic
    fun redirect(url: String): String = redirect(Request.Builder().url(url).build()).url.toString()
}
