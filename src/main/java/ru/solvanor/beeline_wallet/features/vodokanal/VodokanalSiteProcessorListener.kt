/*
 * Receives VodokanalSiteProcessor results: an authorized user with session data, or an error
 * message string resource.
 */
package ru.solvanor.beeline_wallet.features.vodokanal

import androidx.annotation.StringRes

interface VodokanalSiteProcessorListener {
    fun onSuccess(user: VodaLinkKgUser, cookies: String, requestText: String)
    fun onError(@StringRes error: Int)
}
