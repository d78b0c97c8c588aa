/*
 * Routes the data of a tapped push notification to the matching screen or action. saveDeepPushData
 * first copies the notification extras into the shared GlobalContext.deepPushData map and stores
 * any title/text pair as a PushMessage. processDeepPush later reads that map, refreshes global
 * state and dispatches by deeplink or by page, or, when called from a Service, handles only
 * logout. Each process method returns true when it handled the push and false otherwise, so
 * callers can tell whether a screen was opened.
 */
package ru.solvanor.beeline_wallet.utils

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.activities.ServiceLoaderActivity
import ru.solvanor.beeline_wallet.activities.fundraising.CommonAccountLoaderActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PushMessage
import ru.solvanor.beeline_wallet.features.sale.SaleDetailActivity
import java.util.Date

object DeepPushUtil {

    /**
     * Marks every cached push message as viewed and writes the whole list back in one save.
     */
    private fun makeAllPushMessagesRead(context: Context) {
        val pushMessages = CacheHelper.getPushMessages(context)
        for (message in pushMessages) {
            message.viewed = true
        }
        CacheHelper.savePushMessages(context, pushMessages)
    }

    private fun processCampaignPush(params: Map<String, String>, context: Context): Boolean {
        // Needs a numeric id: a missing key throws NullPointerException and non-numeric text
        // throws NumberFormatException, so this method never returns false.
        val saleId = params["id"]!!.toInt()
        val detailIntent = Intent(context, SaleDetailActivity::class.java)
        detailIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        detailIntent.putExtra("sale_id", saleId)
        context.startActivity(detailIntent)
        return true
    }

    private fun processCommonAccountPush(params: Map<String, String>, context: Context): Boolean {
        // A code of four characters or fewer is rejected and no activity is started.
        if (params.containsKey("code") && params["code"]!!.length > 4) {
            // The main screen is started first so that the loader opens on top of it.
            val mainIntent = Intent(context, NewMainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            context.startActivity(mainIntent)
            val detailIntent = Intent(context, CommonAccountLoaderActivity::class.java)
            detailIntent.putExtra("launched_by_deeplink", true)
            detailIntent.putExtra("common_account_code", params["code"])
            context.startActivity(detailIntent)
            return true
        }
        return false
    }

    private fun processDeepLinkPush(deeplink: String, context: Context): Boolean {
        val uri = Uri.parse(deeplink)
        return DeepLinkUtil.processDeepLink(uri, context)
    }

    private fun processLogoutPush(context: Context): Boolean {
        CacheHelper.clearCache(context)
        context.sendBroadcast(
                Intent("balance.kg.force_logout_event")
                        .putExtra("Reason", "PushLogout")
        )
        return true
    }

    private fun processPagePush(page: String, params: Map<String, String>, context: Context): Boolean {
        // Unknown page values fall through to false.
        when (page) {
            "campaigns" -> return processSalePush(params, context)
            "campaign" -> return processCampaignPush(params, context)
            "common_account" -> return processCommonAccountPush(params, context)
            "service" -> return processServicePush(params, context)
        }
        return false
    }

    private fun processSalePush(params: Map<String, String>, context: Context): Boolean {
        val saleId = params["id"]!!.toInt()
        val mainIntent = Intent(context, NewMainActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        context.startActivity(mainIntent)
        val detailIntent = Intent(context, SaleDetailActivity::class.java)
        detailIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        detailIntent.putExtra("sale_id", saleId)
        context.startActivity(detailIntent)
        return true
    }

    private fun processServicePush(params: Map<String, String>, context: Context): Boolean {
        // A blank or absent id returns false before any activity starts. Amount and requisite are
        // forwarded only when present.
        val serviceCode = params["id"]
        if (serviceCode == null || serviceCode.isBlank())
            return false

        val mainIntent = Intent(context, NewMainActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        context.startActivity(mainIntent)
        val detailIntent = Intent(context, ServiceLoaderActivity::class.java)
        detailIntent.putExtra("service_code", serviceCode)
        if (params.containsKey("amount")) {
            detailIntent.putExtra("amount", params["amount"])
        }
        if (params.containsKey("requisite")) {
            detailIntent.putExtra("requisite", params["requisite"])
        }
        context.startActivity(detailIntent)
        return true
    }

    fun processDeepPush(context: Context): Boolean {
        // пытаемся не проебать актуальный способ оплаты
        val paymentMethod = CacheHelper.getActivePaymentMethod(context)

        GlobalContext.initContext(context)

        GlobalContext.invalidateServicesAndCategories(context, paymentMethod)

        val params = GlobalContext.deepPushData

        // The map is empty when saveDeepPushData got null extras or was never called, so nothing
        // is handled.
        if (params.isEmpty()) {
            return false
        }

        // если это из фонового сервиса
        if (context is Service) {
            // From a background service only a logout push is acted on. Every other push returns
            // false and leaves the cached messages untouched.
            if (params.containsKey("type") && params["type"] == "logout") {
                return processLogoutPush(context)
            }
            return false
        }

        // Opening the app from a push marks all stored messages as read, not just this one.
        makeAllPushMessagesRead(context)

        // A deeplink wins over page routing when both are present. Page routing needs a type key,
        // but the value of that key is not checked.
        if (params.containsKey("deeplink")) {
            return processDeepLinkPush(params["deeplink"]!!, context)
        } else if (params.containsKey("type") && params.containsKey("page")) {
            val actionPage = params["page"]!!
            return processPagePush(actionPage, params, context)
        }
        return false
    }

    fun saveDeepPushData(extras: Bundle?, context: Context) {
        // Cleared first so that keys from an earlier push are never carried into this one.
        GlobalContext.deepPushData.clear()
        if (extras == null)
            return

        for (key in extras.keySet()) {
            // A failure on one key is swallowed, so one bad extra does not stop the rest from
            // being copied.
            try {
                GlobalContext.deepPushData[key] = extras.getString(key)
            } catch (ignore: Exception) {
            }
        }
        val title = extras.getString("title")
        val message = extras.getString("text")
        // A notification is stored only when it carries both a title and a text, and it is stamped
        // with the current time.
        if (title != null && message != null) {
            CacheHelper.savePushMessage(context, PushMessage(title, message, Date()))
        }
    }
}
