/*
 * Decides whether a news campaign has an action and performs it. newsAction first tries
 * specialProcessing, which handles a link or the campaign whose id equals LETI_KG_NEWS_ID. Any
 * other campaign opens ServiceLoaderActivity with its service code.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.solvanor.beeline_wallet.activities.ServiceLoaderActivity
import ru.solvanor.beeline_wallet.entities.Campaign

object NewsUtil {
    var LETI_KG_NEWS_ID: Int = 30
        private set

    fun hasAction(newsItem: Campaign) = !newsItem.serviceCode.isNullOrBlank()
            || newsItem.link != null
            || newsItem.id == LETI_KG_NEWS_ID

    private fun specialProcessing(context: Context, newsItem: Campaign): Boolean {
        with(newsItem) {
            // A link wins over the id check. DeepLinkUtil gets the link first, and it opens
            // externally only when that returns false; either way the item counts as handled.
            if (link != null) {

                val uri: Uri = Uri.parse(link)
                if (!DeepLinkUtil.processDeepLink(uri, context)) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }

                return true
            }
            if (id == LETI_KG_NEWS_ID) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://leti.kg")))
                return true
            }
            return false
        }
    }

    fun newsAction(context: Context, newsItem: Campaign) {
        if (!specialProcessing(context, newsItem)) {
            // Reached even when serviceCode is null or blank, and that value is then passed as the
            // extra.
            Intent(context, ServiceLoaderActivity::class.java).apply {
                putExtra("service_code", newsItem.serviceCode)
                putExtra("from", "Campaign")
                context.startActivity(this)
            }
        }
    }
}
