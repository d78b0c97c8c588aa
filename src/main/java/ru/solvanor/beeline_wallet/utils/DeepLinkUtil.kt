/*
 * Routes an incoming link to the right app screen and reports whether the link was handled. The
 * public entry point processDeepLink refreshes the global context and service cache, then picks a
 * handler by host and, for the wallet hosts, by path prefix. Most handlers first open the main
 * screen without animation, so the target screen sits on top of it, then start the target screen
 * with extras taken from the link. The aknet and megaline handlers rebuild a /pay/ link and pass
 * it to processPaymentLink. Links that are not nested ("inner" false) are logged with their source
 * and the result.
 */
package ru.solvanor.beeline_wallet.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.auth0.android.jwt.JWT
import io.reactivex.schedulers.Schedulers

import java.util.Date

import kg.balance.commons.logger.EventData
import kg.balance.online_bank.pages.main.OnlineBankActivity

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.Utils
import ru.solvanor.beeline_wallet.activities.CommonAccountsActivity
import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity
import ru.solvanor.beeline_wallet.activities.OptimaLoaderActivity
import ru.solvanor.beeline_wallet.activities.ServiceLoaderActivity
import ru.solvanor.beeline_wallet.activities.SingleCampaignViewActivity
import ru.solvanor.beeline_wallet.activities.fundraising.CommonAccountLoaderActivity
import ru.solvanor.beeline_wallet.activities.loyalcards.LoyalCardsActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodActivity
import ru.solvanor.beeline_wallet.activities.payments.ServicesActivity
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.AccessToken
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.features.bpc.BPCActivity
import ru.solvanor.beeline_wallet.features.carcheck.CarCheckActivity
import ru.solvanor.beeline_wallet.features.catalog.CatalogActivity
import ru.solvanor.beeline_wallet.features.covid.CheckCertificationActivity
import ru.solvanor.beeline_wallet.features.covid.CovidCertificationActivity
import ru.solvanor.beeline_wallet.features.gazprom.GazpromActivity
import ru.solvanor.beeline_wallet.features.gik.GIKActivity
import ru.solvanor.beeline_wallet.features.gik.GIKConsentOfSpousesActivity
import ru.solvanor.beeline_wallet.features.gov.CheckAttestatActivity
import ru.solvanor.beeline_wallet.features.gov.CheckDiplomaActivity
import ru.solvanor.beeline_wallet.features.gov.DriverLicenseInfoActivity
import ru.solvanor.beeline_wallet.features.gov.GetPassportInfoOfCitizenActivity
import ru.solvanor.beeline_wallet.features.myhome.MyHomeActivity
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.features.referral.MyReferralCodeActivity
import ru.solvanor.beeline_wallet.features.routesheet.RouteSheetsActivity
import ru.solvanor.beeline_wallet.features.sale.SaleDetailActivity
import ru.solvanor.beeline_wallet.features.severelectro.SeverElectroActivity
import ru.solvanor.beeline_wallet.features.vodokanal.VodokanalActivity
import ru.solvanor.beeline_wallet.hardcode.CategoryCode
import ru.solvanor.beeline_wallet.views.toast

/**
 * Stateless singleton; every handler gets its Context from the caller and reads shared state only
 * through CacheHelper, GlobalContext and App.
 */
object DeepLinkUtil {

    /**
     * Opens the online bank screen with the cached access token and the registration phone number,
     * refreshing the token first when it is near expiry. The cached access token must be a JWT
     * with an expiry claim, or the !! on expiresAt throws before anything opens.
     */
    private fun checkRefreshToken(context: Context){
        /*1. Парсинг даты истечения токена из кэша
        * 2. Сравнение даты истечения токена с текущим временем устройства (параметр expiresAt)
        * 3. Если до истечения осталось меньше 3600 секунд, запрашиваем новый токен и открываем онлайн-банк,
        * в противном случае сразу открываем онлайн-банк*/

        val tokenExpireDt: Date = JWT(CacheHelper.getToken(context).accessToken.toString()).expiresAt!!
        // Milliseconds left until expiry; the value is negative once the token has already
        // expired, and that case also takes the refresh branch.
        val expiresAt: Long = tokenExpireDt.time - Date().time
        // Example: a token expiring in 30 minutes gives 1800 seconds, which is below 3600, so it
        // is refreshed first; one expiring in 2 hours opens the bank at once.
        if(expiresAt / 1000 < 3600){
            val refresh = CacheHelper.getToken(context).refreshToken
            val hash = "Basic " + Utils.getHash()
            try {
                val tokenApi = App.getTokenApi()
                // The refresh call runs on an io thread and the screen opens once it emits. A missing
                // refresh token throws on !! and lands in the catch below.
                tokenApi.refreshToken("$hash", refresh!!).subscribeOn(Schedulers.io()).subscribe({
                // The observable is treated as emitting a Retrofit Response of AccessToken; the
                // cast is what gives access to isSuccessful and body().
                val response = it as Response<AccessToken>
                // On an unsuccessful response or an empty body nothing opens and no message is
                // shown; the old token stays in the cache.
                if (response.isSuccessful && response.body() != null)
                {
                    CacheHelper.saveToken(context, response.body()!!)
                    val intent = Intent(context, OnlineBankActivity::class.java)
                    intent.putExtra("AUTH_TOKEN", CacheHelper.getToken(context).accessToken)
                    intent.putExtra("PHONE_NUMBER", GlobalContext.numberPhoneRegistration)
                    // The token is read back from the cache after saving, so the screen gets the
                    // new access token. The start is posted to the main looper because this
                    // callback runs on the io scheduler thread.
                    Handler(Looper.getMainLooper()).post { context.startActivity(intent) }
                }
                }, { e -> e.printStackTrace() })
            } catch (e:Exception){
                e.printStackTrace()
            }
        }else{
            val intent = Intent(context, OnlineBankActivity::class.java)
            intent.putExtra("AUTH_TOKEN", CacheHelper.getToken(context)
                .accessToken)
            intent.putExtra("PHONE_NUMBER", GlobalContext.numberPhoneRegistration)
            context.startActivity(intent)
        }
    }

    /**
     * Turns account and amount query parameters into a /pay/aknet_tv/ link and returns the payment
     * handler's result; false if either parameter is absent. The values go into the new URL as
     * they are, with no encoding.
     */
    private fun processAknetLink(deepLink: Uri, context: Context) : Boolean {
        val account = deepLink.getQueryParameter("account")
        val amount = deepLink.getQueryParameter("amount")

        return if (account != null && amount != null) {
            val uriString = "https://balance.kg/pay/aknet_tv/?requisite=$account&amount=$amount"
            processPaymentLink(Uri.parse(uriString), context)
        } else {
            false
        }
    }

    /**
     * Opens the sale detail screen for /campaign/<digits>, with an optional trailing slash. When
     * silent is false the main screen is started first even if the path later fails to match, in
     * which case false is returned.
     */
    private fun processCampaignLink(path: String, context: Context, silent: Boolean) : Boolean {
        if (!silent) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
        }

        // matchEntire requires the whole path to fit, so "/campaign/12/extra" fails while
        // "/campaign/12/" gives id 12.
        val regex = """/campaign/(\d+)/?""".toRegex()
        val match = regex.matchEntire(path)
        if (match != null) {
            // The digits group always exists after a match; a run of digits too long for Int makes
            // toInt throw.
            val saleId = match.groups[1]!!.value.toInt()

            context.startActivity(Intent(context, SaleDetailActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                putExtra("sale_id", saleId)
            })
            return true
        }

        return false
    }

    /**
     * Always opens the catalog screen and always returns true. A category screen is added on top
     * only when the code query parameter is known for the active payment method's server, the path
     * starts with /catalog/categories and the cached categories contain that id.
     */
    private fun processCatalogLink(uri: Uri, context: Context, silent: Boolean, paymentMethod: PaymentMethod) : Boolean {
        if (!silent) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
        }

        // May be null when the link has no code parameter; CategoryCode.hasCode decides what that
        // means.
        val code = uri.getQueryParameter("code")
        context.startActivity(Intent(context, CatalogActivity::class.java))

        if (CategoryCode.hasCode(paymentMethod.type.server, code)) {
            val path = uri.path!!
            if (path.startsWith("/catalog/categories")) {
                val idByCode = CategoryCode.getIdByCode(paymentMethod.type.server,code)
                val categories = CacheHelper.loadCategoriesFromCache(context, paymentMethod.type.server)
                // Looking the id up in the cached categories skips a category that is not cached
                // yet, instead of first throwing on a missing element.
                if (categories.any { it.id == idByCode }) {
                    val category = categories.first { it.id == idByCode }
                    context.startActivity(Intent(context, ServicesActivity::class.java).apply { putExtra("category", category) })
                    // The analytics event is sent only when a category screen was actually opened.
                    App.logEvent("ViewCategory", category.name)
                }
            }
        }

        return true
    }

    /**
     * Handles /c/<code> links for common accounts. The main screen and the loader are opened only
     * when the code is longer than 4 characters.
     */
    private fun processCommonAccountLink(path: String, context: Context) : Boolean {
        // Drops the three-character "/c/" prefix the dispatcher matched on; a single trailing dot
        // is then trimmed. Example: "/c/ABCDE." gives "ABCDE", length 5, which is accepted, while
        // "/c/ABCD" gives length 4 and returns false.
        var code = path.substring(3)
        if (code.endsWith(".")) {
            code = code.substring(0, code.length - 1)
        }
        return if (code.length > 4) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
            context.startActivity(Intent(context, CommonAccountLoaderActivity::class.java).apply {
                putExtra("launched_by_deeplink", true)
                putExtra("common_account_code", code)
            })
            true
        } else {
            false
        }
    }

    /**
     * Same as the aknet handler but builds a /pay/megaline/ link; both query parameters must still
     * be present.
     */
    private fun processMegalineLink(deepLink: Uri, context: Context) : Boolean {
        val account = deepLink.getQueryParameter("account")
        val amount = deepLink.getQueryParameter("amount")

        return if (account != null && amount != null) {
            // A present but blank amount becomes "0", so "?account=7&amount=" yields amount=0 in
            // the rebuilt link.
            val uriString = "https://balance.kg/pay/megaline/?requisite=$account&amount=${if (amount.isNullOrBlank()) "0" else amount}"
            processPaymentLink(Uri.parse(uriString), context)
        } else {
            false
        }
    }

    /**
     * Handles /p/<phone>. The remainder after "/p/" must be exactly 12 characters starting with
     * "996", e.g. "/p/996555123456".
     */
    private fun processMobilePaymentLink(path: String, context: Context) : Boolean {
        val phone_number = path.substring(3)
        return if (phone_number.length == 12 && phone_number.startsWith("996")) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
            // The result is whatever PaymentLauncher.launch reports; the main screen has already
            // been started by then in either case.
            PaymentLauncher("Deeplink").launch(context, phone_number)
        } else {
            false
        }
    }

    /**
     * Opens a single news item for /news/<digits>, optional trailing slash; false when the path
     * does not match fully.
     */
    private fun processNewsLink(path: String, context: Context, silent: Boolean) : Boolean {
        if (!silent) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
        }

        val regex = """/news/(\d+)/?""".toRegex()
        val match = regex.matchEntire(path)
        if (match != null) {
            val campaign = match.groups[1]!!.value.toInt()
            val intent = Intent(context, SingleCampaignViewActivity::class.java)
            intent.putExtra("campaign_id", campaign)
            // The DeepLink extra tells the news screen it was opened from a link rather than from
            // the app's own lists.
            intent.putExtra("DeepLink", true)
            context.startActivity(intent)
            return true
        }

        return false
    }

    /**
     * Opens a named page for /page/<name>. The return value is true even when the path does not
     * match or the name is not one of the three handled here, so such links count as processed
     * without opening a page.
     */
    private fun processPageLink(path: String, context: Context, silent: Boolean) : Boolean {
        if (!silent) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
        }

        // \w already includes digits and underscore; the class also admits hyphens, so "car_check"
        // and "car-check" both match but only the exact listed names open a screen.
        val regex = """/page/([\d\w_\-]+)/?""".toRegex()
        val match = regex.matchEntire(path)
        if (match != null) {
            val name = match.groups[1]!!.value

            when (name) {
                "identification" -> {
                    context.startActivity(Intent(context,
                            InformationIdentificationActivity::class.java))
                }
                "referral_code" -> {
                    context.startActivity(Intent(context,
                            MyReferralCodeActivity::class.java))
                }
                "car_check" -> {
                    context.startActivity(Intent(context, CarCheckActivity::class.java))
                }
            }
        }

        // Also reached after a failed match, so callers cannot tell an unknown page from a handled
        // one.
        return true
    }

    /**
     * Parses an optima QR payload carried in the URI fragment by fixed character offsets and opens
     * the optima loader with uuid, amount and payment type. No main screen is started first.
     */
    private fun processQrOptimaLink(deepLink: Uri, context: Context) : Boolean {
        // A link without a fragment, or with one shorter than 126 characters, is rejected before
        // any substring can go out of range.
        val fragment = deepLink.fragment ?: return false
        if (fragment.length < 126) return false
        // The uuid field is characters 45 to 66, 22 characters in total.
        val uuid = fragment.substring(45, 67)
        val cash = fragment.substring(10, 12) // код типа оплаты, сравнивается с "11"

        val summa = fragment.substring(110, 126)//Сумма транзакции
        // ведущие нули отбрасываются; если все 16 цифр нулевые, сумма считается нулевой
        val amount = summa.takeWhile { it == '0' }.length.let { if (it < 16) summa.substring(it).toDouble() / 100.0 else 0.0 }

        // Example of the amount above: field "0000000000012345" has 11 leading zeros, the rest
        // "12345" divided by 100 gives 123.45; with a payment type code of "11" isCash is true.
        val isCash = cash == "11"
        //Переходим на OptimaLoaderActivity
        val intent = Intent(context, OptimaLoaderActivity::class.java)
        intent.putExtra("from", "Deeplink|QR")
        intent.putExtra("uuid", uuid)
        intent.putExtra("amount",amount)
        intent.putExtra("TYPE_OF_PAY",isCash)
        intent.putExtra("service_code","optima_account")
        context.startActivity(intent)

        return true
    }

    /**
     * Handles /campaigns links. With a numeric id it opens the sale detail on top of the main
     * screen; otherwise it opens the main screen with link_type "sale_type". It always returns
     * true.
     */
    private fun processSalesLink(path: String, context: Context, silent: Boolean) : Boolean {
        // matchEntire on "/campaigns/7/" gives id 7; "/campaigns" or "/campaigns/all" fall to the
        // else branch.
        val regex2 = """/campaigns/(\d+)/?""".toRegex()
        val match2 = regex2.matchEntire(path)
        if (match2 != null) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })

            val saleId = match2.groups[1]!!.value.toInt()
            context.startActivity(Intent(context, SaleDetailActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                putExtra("sale_id", saleId)
            })
        } else {
            // The link_type extra is left for the main screen to read and act on.
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                putExtra("link_type", "sale_type")
            })
        }

        return true

    }

    /**
     * Maps /service/<digits> to a service code for the active payment method and opens the service
     * loader with it; false when the path does not match.
     */
    private fun processServiceLink(path: String, context: Context, silent: Boolean) : Boolean {
        if (!silent) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
        }

        val regex = """/service/(\d+)/?""".toRegex()
        val match = regex.matchEntire(path)
        if (match != null) {
            val serviceId = match.groups[1]!!.value.toInt()
            // The active payment method is read again here rather than passed in from
            // processDeepLink.
            val paymentMethod = CacheHelper.getActivePaymentMethod(context)
            // The id to code mapping depends on the payment method, so the same link can open
            // different services depending on the method selected.
            val code = ServicesUtil.getServiceCode(serviceId, paymentMethod)
            context.startActivity(Intent(context, ServiceLoaderActivity::class.java).apply { this.putExtra("service_code", code) })
            return true
        }

        return false
    }

    /**
     * Opens a named special feature for /special/<name>. It returns true for any matched or
     * unmatched path except namba_food, whose result is returned as is.
     */
    private fun processSpecialLink(path: String, context: Context, silent: Boolean) : Boolean {
        if (!silent) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
        }

        val regex = """/special/([\d\w_\-]+)/?""".toRegex()
        val match = regex.matchEntire(path)
        if (match != null) {
            val name = match.groups[1]!!.value

            // Names not listed fall through and still give true after the main screen has been
            // opened.
            when (name) {
                "smartphone_credit" -> {
                    val intent = Intent(context, ServiceLoaderActivity::class.java).apply {
                        putExtra("service_code", "beeline_smartphone_credit")
                    }
                    context.startActivity(intent)
                }

                "fund_raising" -> {
                    context.startActivity(Intent(context, CommonAccountsActivity::class.java))
                }

                "vodokanal" -> {
                    context.startActivity(Intent(context, VodokanalActivity::class.java))
                }

                "gazprom" -> {
                    context.startActivity(Intent(context, GazpromActivity::class.java))
                }

                "online_bank" -> {
                    // This call may start a network refresh.
                    checkRefreshToken(context)

                }

                "loyal_cards" -> {
                    context.startActivity(Intent(context, LoyalCardsActivity::class.java))
                }

                "severelectro" -> {
                    context.startActivity(Intent(context, SeverElectroActivity::class.java))
                }

                "frunze_qr" -> {
                    val intent = Intent(context, ServiceLoaderActivity::class.java).apply {
                        putExtra("service_code", "frunze_market")
                    }
                    context.startActivity(intent)
                }

                "namba_food" -> {
                    // Returns early so a restricted or missing service reports false to
                    // processDeepLink.
                    return startNambaFood(context)
                }
            }
        }

        // Reached after every case except namba_food, including when the path does not match.
        return true
    }

    /**
     * Opens a named utility feature for /useful/<name>, with the same return rules as
     * processSpecialLink: true except for namba_food, which returns its own result.
     */
    private fun processUsefulLink(path: String, context: Context, silent: Boolean) : Boolean {
        if (!silent) {
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })
        }

        val regex = """/useful/([\d\w_\-]+)/?""".toRegex()
        val match = regex.matchEntire(path)
        if (match != null) {
            val name = match.groups[1]!!.value

            when (name) {
                "route_sheet" -> {
                    context.startActivity(Intent(context,
                            RouteSheetsActivity::class.java))
                }
                "fund_raising" -> {
                    context.startActivity(Intent(context, CommonAccountsActivity::class.java))
                }
                "tulpar" -> {
                    context.startActivity(Intent(context, BPCActivity::class.java))
                }
                "vodokanal" -> {
                    context.startActivity(Intent(context, VodokanalActivity::class.java))
                }
                "gazprom" -> {
                    context.startActivity(Intent(context,
                            GazpromActivity::class.java))
                }
                "carcheck" -> {
                    context.startActivity(Intent(context, CarCheckActivity::class.java))
                }
                "gik" -> {
                    context.startActivity(Intent(context, GIKActivity::class.java))
                }
                "covid_pass" -> {
                    // The identification status is read from the cached user info of the UMAI
                    // server; unidentified users are sent to the identification info screen
                    // instead of the certificate check.
                    if (!CacheHelper.getUserInfo(context, BalanceServer.UMAI).isIdent) {
                        context.startActivity(Intent(context,
                            InformationIdentificationActivity::class.java))

                        // The toast is shown after starting the identification screen and explains
                        // why the requested feature was not opened.
                        context.toast(R.string.only_idents_allowed)
                    } else {
                        val intent = Intent(context, CheckCertificationActivity::class.java)
                        intent.putExtra("covid_type", "pass_type")
                        context.startActivity(intent)
                    }
                }
                "attestat" -> {
                    context.startActivity(Intent(context, CheckAttestatActivity::class.java))
                }
                "passport_info" -> {
                    context.startActivity(Intent(context,
                            GetPassportInfoOfCitizenActivity::class.java))
                }
                "loyal_cards" -> {
                    context.startActivity(Intent(context, LoyalCardsActivity::class.java))
                }
                "gik_spouses" -> {
                    context.startActivity(Intent(context,
                            GIKConsentOfSpousesActivity::class.java))
                }
                "severelectro" -> {
                    context.startActivity(Intent(context, SeverElectroActivity::class.java))
                }
                "driver_license" -> {
                    context.startActivity(Intent(context,
                            DriverLicenseInfoActivity::class.java))
                }
                "covid_certification" -> {
                    if (!CacheHelper.getUserInfo(context, BalanceServer.UMAI).isIdent) {
                        context.startActivity(Intent(context,
                            InformationIdentificationActivity::class.java))

                        context.toast(R.string.only_idents_allowed)
                    } else
                        context.startActivity(Intent(context,
                            CovidCertificationActivity::class.java))
                }
                "namba_food" -> {
                    // Like the special branch, this passes the namba food result straight back to
                    // the caller.
                    return startNambaFood(context)
                }
                "my_home" -> {
                    context.startActivity(Intent(context, MyHomeActivity::class.java))
                }
                "diploma" -> {
                    context.startActivity(Intent(context, CheckDiplomaActivity::class.java))
                }
            }
        }

        return true
    }

    /**
     * Parses a six-segment payment link after the given prefix and opens the service loader for
     * "yaros_cafe" with a fixed amount and a details map. Used for /yaros/ paths and for the
     * eda.kg host with prefix /pay.
     */
    private fun processYarosLink(prefix: String, path: String, context: Context) : Boolean {
        // Segments are partner id, organisation code, account, GUID, amount (which may use a
        // comma) and a numeric part-payment value.
        val regex = ("$prefix/([\\w\\d-_]+)/" +
                "([\\w\\d-_]+)/" +
                "([\\w\\d-_]+)/" +
                "([\\w\\d-_]+)/" +
                "([\\w\\d-_,]+)/(\\d+)").toRegex()
        // find, unlike matchEntire, lets the pattern match anywhere in the path and ignores
        // anything after the digits of the last segment.
        val match = regex.find(path)
        if (match != null) {
            val partnerId = match.groupValues[1]
            val codeOrg = match.groupValues[2]
            val account = match.groupValues[3]
            val GUID = match.groupValues[4]
            // Example: "/yaros/p1/o2/acc/g1/150,50/1" gives amount "150.50" and partPay "1"; the
            // amount is passed on as a String, not a number.
            val amount = match.groupValues[5].replace(',', '.')
            val partPay = match.groupValues[6]

            // The comment key is always present with an empty value.
            val details = hashMapOf("partnerId" to partnerId,
                    "codeOrg" to codeOrg,
                    "account" to account,
                    "GUID" to GUID,
                    "amount" to amount,
                    "partPay" to partPay,
                    "comment" to "")

            // The main screen is opened only after a successful match, so a non-matching link
            // opens nothing.
            context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            })

            context.startActivity(Intent(context, ServiceLoaderActivity::class.java).apply {
                putExtra("service_code", "yaros_cafe")
                putExtra("amount", amount)
                putExtra("requisite", account)
                putExtra("amount_fixed", true)
                putExtra("from", "Deeplink|QR")
                putExtra("details", details)
            })

            return true
        }

        return false
    }

    /**
     * Opens the namba food screen for the active payment method's "nambafood_cafe" service. It
     * returns false with no message when the service is not found, and false with a toast when the
     * method is restricted.
     */
    private fun startNambaFood(context: Context): Boolean {
        val paymentMethod = CacheHelper.getActivePaymentMethod(context)
        val service = ServicesUtil.getServiceByCode("nambafood_cafe", paymentMethod)
        if (service != null) {
            // When restricted, the blocked payment methods are taken to be non-null, and they are
            // listed in the toast text.
            if (ServicesUtil.serviceIsRestricted(paymentMethod, service)) {
                val bpms = service.blockedPaymentMethods!!
                val s = context.getString(R.string.service_is_unavailable_from_this_payment_methods, "${ServicesUtil.paymentMethodsToString(bpms, context)}")
                context.toast(s)
                return false
            }
            val intent = Intent(context, NambaFoodActivity::class.java).apply { this.putExtra("service", service) }
            context.startActivity(intent)
            return true
        }
        return false
    }

    @JvmOverloads
    fun processDeepLink(deepLink: Uri, context: Context, amountFixed: Boolean = false, inner: Boolean = false, canLaunchExternal: Boolean = false) : Boolean {
        // The payment method is read before the context is refreshed and is used both for
        // invalidation and by the catalog handler.
        val paymentMethod = CacheHelper.getActivePaymentMethod(context)
        GlobalContext.initContext(context)
        // Cached services and categories are reset for this payment method before any handler
        // looks them up.
        GlobalContext.invalidateServicesAndCategories(context, paymentMethod)

        val result = when (deepLink.host) {
            "balance.kg", "wallet.example", "wallet-app.example", "fundraising.example" -> {
                // Requires a path; a link to one of these hosts with no path throws here.
                val path = deepLink.path!!
                // Order matters because the checks are plain prefixes: "/campaign/" comes before
                // "/campaigns/", and "/campaigns" without a slash is only a fallback for paths
                // like "/campaigns" itself.
                when {
                    path.startsWith("/pay/") -> {
                        processPaymentLink(deepLink, context, amountFixed, inner)
                    }
                    path.startsWith("/campaign/") -> {
                        processCampaignLink(path, context, inner)
                    }
                    path.startsWith("/campaigns/") -> {
                        processSalesLink(path, context, inner)
                    }
                    path.startsWith("/catalog") -> {
                        processCatalogLink(deepLink, context, inner, paymentMethod)
                    }
                    path.startsWith("/p/") -> {
                        processMobilePaymentLink(path, context)
                    }
                    path.startsWith("/c/") -> {
                        processCommonAccountLink(path, context)
                    }
                    path.startsWith("/news/") -> {
                        processNewsLink(path, context, inner)
                    }
                    path.startsWith("/page/") -> {
                        processPageLink(path, context, inner)
                    }
                    path.startsWith("/service/") -> {
                        processServiceLink(path, context, inner)
                    }
                    path.startsWith("/campaigns") -> {
                        processSalesLink(path, context, inner)
                    }
                    path.startsWith("/special/") -> {
                        processSpecialLink(path, context, inner)
                    }
                    path.startsWith("/useful/") -> {
                        processUsefulLink(path, context, inner)
                    }
                    path.startsWith("/yaros/") -> {
                        processYarosLink("/yaros", path, context)
                    }

                    else -> false
                }
            }
            "aknet.kg" -> processAknetLink(deepLink, context)
            "qr.optimabank.kg" -> processQrOptimaLink(deepLink, context)
            "megaline.kg" -> processMegalineLink(deepLink, context)
            "www.megalinepay.mega.kg" -> processMegalineLink(deepLink, context)
            "eda.kg" -> processYarosLink("/pay", deepLink.path!!, context)

            else ->{
                // A link of no known host opens outside the app when the caller allows it.
                if (canLaunchExternal) context.startActivity(Intent(Intent.ACTION_VIEW, deepLink))
                // The result equals the flag, so an unknown host counts as processed only when it
                // was sent out.
                canLaunchExternal
            }
        }
        // Only links that are not inner are logged, so a link from within the app is never counted
        // as an entry.
        if (!inner) {
            // The source is read from the link's own "from" query parameter, with "Unknown" when
            // it is absent.
            val from = deepLink.getQueryParameter("from") ?: "Unknown"

            App.logEvent("Deeplink",
                    EventData("From", from),
                    EventData("URL", deepLink.toString()),
                    EventData("Processed", result)
            )
        }
        return result
    }

    /**
     * Opens the service loader for /pay/<code>, copying amount, requisite and notify query
     * parameters only when present. Public so other code can open a payment link directly; the
     * aknet and megaline handlers call it with the defaults, so the main screen opens first and
     * the amount stays editable.
     */
    fun processPaymentLink(deeplink: Uri, context: Context, amountFixed: Boolean = false, inner: Boolean = false) : Boolean {
        // The code allows only word characters, so "/pay/mega_line/" matches with code "mega_line"
        // while "/pay/a-b/" or "/pay/x/y" return false.
        val regex = """/pay/([\d\w_]+)/?""".toRegex()
        val match = regex.matchEntire(deeplink.path!!)
        if (match != null) {
            val code = match.groups[1]!!.value

            // Unlike the other handlers, inner here is used directly to skip the main screen.
            if (!inner) {
                context.startActivity(Intent(context, NewMainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                })
            }

            val intent = Intent(context, ServiceLoaderActivity::class.java).apply { this.putExtra("service_code", code) }

            // Checking the parameter names first keeps an absent parameter out of the intent
            // instead of adding a null extra.
            if ("amount" in deeplink.queryParameterNames) {
                intent.putExtra("amount", deeplink.getQueryParameter("amount"))
            }

            if ("requisite" in deeplink.queryParameterNames) {
                intent.putExtra("requisite", deeplink.getQueryParameter("requisite"))
            }

            if ("notify" in deeplink.queryParameterNames) {
                intent.putExtra("notify_numbers", deeplink.getQueryParameter("notify"))
            }

            if (amountFixed) {
                intent.putExtra("amount_fixed", true)
            }

            // Always "Deeplink" here, while the QR handlers mark their loaders with "Deeplink|QR".
            intent.putExtra("from", "Deeplink")

            context.startActivity(intent)

            return true
        }

        return false
    }
}
