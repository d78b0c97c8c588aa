/*
 * The application: builds the Retrofit clients of every server the app talks to, the analytics
 * Logger and the device Dimens, and hands them out statically. All clients share one OkHttp
 * client that adds the saved access token to calls that don't carry their own Authorization,
 * refreshes it when the server refuses it, and logs the user out when the refresh is refused too.
 * Where the calls go, pictures loaded by address too, is one setting, kg.balance.commons.ServerSetting.
 */
package ru.solvanor.beeline_wallet

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.github.tamir7.contacts.Contacts
import com.google.firebase.FirebaseApp
import com.google.gson.GsonBuilder
import kg.balance.commons.ServerSetting
import kg.balance.commons.logger.EventData
import kg.balance.commons.logger.Logger
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ru.solvanor.beeline_wallet.api.FrunzeQrApi
import ru.solvanor.beeline_wallet.api.GoogleMapAPI
import ru.solvanor.beeline_wallet.api.GovApi
import ru.solvanor.beeline_wallet.api.NambaFoodAPI
import ru.solvanor.beeline_wallet.api.NewYearGiftsAPI
import ru.solvanor.beeline_wallet.api.QROptimaAPI
import ru.solvanor.beeline_wallet.api.RegionsApi
import ru.solvanor.beeline_wallet.api.SecondAPI
import ru.solvanor.beeline_wallet.api.ServiceAccountsAPI
import ru.solvanor.beeline_wallet.api.TokenApi
import ru.solvanor.beeline_wallet.api.TundukAPI
import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.device.Dimens
import java.io.InputStream
import java.util.Date

/**
 * The companion's statics rely on onCreate having run: instance, logger and dimens are lateinit
 * and set there, and the shared client reads tokens through instance.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because every call through the shared client reads the saved token through
        // this instance.
        instance = this
        FirebaseApp.initializeApp(this)
        Contacts.initialize(this)
        // Pictures loaded by address (Glide) go where the other calls go.
        Glide.get(this).registry.replace(GlideUrl::class.java, InputStream::class.java, object : ModelLoaderFactory<GlideUrl, InputStream> {
            override fun build(factory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
                val http = HttpGlideUrlLoader()
                // Delegates everything to the plain HTTP loader except buildLoadData, so handles()
                // and the fetching stay Glide's own.
                return object : ModelLoader<GlideUrl, InputStream> by http {
                    // Builds a new GlideUrl from the redirected string, so the load and its key
                    // use the redirected address; headers set on the incoming GlideUrl are not
                    // copied over.
                    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options) =
                        http.buildLoadData(GlideUrl(ServerSetting.redirect(model.toStringUrl())), width, height, options)
                }
            }
            override fun teardown() {}
        })
        dimens = Dimens(this)
        // The lambda gives the Logger the saved registered number, or an empty string when none is
        // saved.
        logger = Logger(this, AMPLITUDE_KEY) { CacheHelper.getRegisteredNumber(this) ?: "" }
        // Applied here once at start; the callback below applies it again before each screen.
        applySavedTheme()
        // The theme switch in Settings saves the theme, then restarts the app's screens in this process:
        // each new screen takes the saved theme before it is made.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // The framework calls onActivityPreCreated before the activity's onCreate, and only on
            // API 29 and later; the other callbacks here do nothing.
            override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) = applySavedTheme()
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** The saved theme: the web pages are told it, and the screens take the night mode from it. */
    private fun applySavedTheme() {
        GlobalContext.currentTheme = CacheHelper.getSavedTheme(this)
        // Only the exact value theme:night gives night mode; any other saved value forces day mode
        // rather than following the system.
        AppCompatDelegate.setDefaultNightMode(
            if (GlobalContext.currentTheme == "theme:night") AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * Every instance hands out the same lazily built govApi, so making several costs nothing
     * beyond the object.
     */
    class ApiFactory {
        fun getApiInterface(): GovApi = govApi
    }

    companion object {
        private const val AMPLITUDE_KEY = "YOUR_AMPLITUDE_API_KEY"
        /**
         * Base of most clients below; Retrofit requires a base URL to end with a slash, and the
         * interceptor still passes every request through ServerSetting.redirect.
         */
        private const val UMAI_URL = "https://wallet-api.example/site-api/"
        /**
         * Base of the dos WalletAPI only; getWalletAPI picks between it and the UMAI one.
         */
        private const val DOS_URL = "https://payments.example/site-api/"

        /**
         * Reading it before onCreate throws UninitializedPropertyAccessException, which any early
         * API call or token refresh would hit.
         */
        private lateinit var instance: App
        private lateinit var logger: Logger

        @JvmStatic
        lateinit var dimens: Dimens

        /** The access token the last refresh replaced. */
        private var replacedToken: String? = null

        /**
         * Built on the first use of any API client; lazy is synchronized by default, so every
         * client gets this one OkHttpClient with its interceptor and authenticator.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder().addInterceptor { chain ->
                var request = ServerSetting.redirect(chain.request())
                // Read fresh for every call, so the next request uses a token the authenticator
                // has saved at once.
                val token = CacheHelper.getToken(instance).accessToken
                // A request that already carries Authorization keeps it untouched, and with no
                // saved token the request goes out without one.
                if (request.header("Authorization") == null && !token.isNullOrEmpty()) {
                    request = request.newBuilder().header("Authorization", "Bearer $token").build()
                }
                chain.proceed(request)
            }.authenticator { _, response ->
                // A refused access token is refreshed once; a refused refresh token ends the session.
                // Calls refused together take turns: one refused with the token the last refresh
                // replaced goes again with the new one.
                synchronized(App) {
                    // Read inside the lock, so a token saved by another call's refresh is already
                    // seen here.
                    val saved = CacheHelper.getToken(instance)
                    // Example: calls A and B are both sent with token T1 and refused; A refreshes
                    // to T2 and records T1, then B finds Bearer T1 equal to the replaced token and
                    // goes again with T2, with no second refresh.
                    if (replacedToken != null && response.request.header("Authorization") == "Bearer $replacedToken" && saved.hasAccessToken()) {
                        return@authenticator response.request.newBuilder().header("Authorization", "Bearer ${saved.accessToken}").build()
                    }
                    // Anything else is given up on and the 401 reaches the caller: a request sent
                    // with some other bearer token or none, or a case where no refresh token is
                    // saved.
                    if (response.request.header("Authorization") != "Bearer ${saved.accessToken}" || saved.refreshToken.isNullOrEmpty()) {
                        return@authenticator null
                    }
                    // Blocks this OkHttp thread while the lock is held, so other refused calls
                    // wait; the refresh runs through this same client on this thread, and the
                    // reentrant monitor lets a 401 on it enter this block again instead of
                    // deadlocking.
                    val refreshed = token.refreshToken("Basic " + Utils.getHash(), saved.refreshToken!!).blockingFirst()
                    val body = refreshed.body()
                    // Only a 2xx answer with a body counts as a refresh; any other answer ends the
                    // session below.
                    if (refreshed.isSuccessful && body != null) {
                        // Recorded so that calls still holding the old token take the turn-taking
                        // case above instead of refreshing again.
                        replacedToken = saved.accessToken
                        CacheHelper.saveToken(instance, body)
                        response.request.newBuilder().header("Authorization", "Bearer ${body.accessToken}").build()
                    } else {
                        // Sends the force-logout broadcast with Reason RefreshTokenExpired; this
                        // call gets no retry, and its caller sees the 401.
                        instance.sendBroadcast(Intent("balance.kg.force_logout_event").putExtra("Reason", "RefreshTokenExpired"))
                        null
                    }
                }
            }.build()
        }

        /**
         * Builds a new Retrofit on each call, but all of them share client, so every API below
         * gets the token handling; the RxJava2 adapter from create() runs calls on the subscribing
         * thread.
         */
        private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        private val umai: WalletAPI by lazy { retrofit(UMAI_URL).create(WalletAPI::class.java) }
        private val dos: WalletAPI by lazy { retrofit(DOS_URL).create(WalletAPI::class.java) }
        /**
         * Built on first use; most clients share the UMAI base and differ only in interface.
         */
        private val second: SecondAPI by lazy { retrofit(UMAI_URL).create(SecondAPI::class.java) }
        private val token: TokenApi by lazy { retrofit(UMAI_URL).create(TokenApi::class.java) }
        private val serviceAccounts: ServiceAccountsAPI by lazy { retrofit(UMAI_URL).create(ServiceAccountsAPI::class.java) }
        private val tunduk: TundukAPI by lazy { retrofit(UMAI_URL).create(TundukAPI::class.java) }
        private val regions: RegionsApi by lazy { retrofit(UMAI_URL).create(RegionsApi::class.java) }
        private val newYearGifts: NewYearGiftsAPI by lazy { retrofit("https://gifts.example/").create(NewYearGiftsAPI::class.java) }
        private val info: QROptimaAPI by lazy { retrofit("https://qr.optimabank.kg/").create(QROptimaAPI::class.java) }
        private val frunzeQr: FrunzeQrApi by lazy { retrofit(UMAI_URL).create(FrunzeQrApi::class.java) }

        val nambaFoodAPI: NambaFoodAPI by lazy { retrofit("https://nambafood.kg/").create(NambaFoodAPI::class.java) }
        val googleMapAPI: GoogleMapAPI by lazy {
            retrofit("https://maps.googleapis.com/maps/api/place/textsearch/").create(GoogleMapAPI::class.java)
        }
        val govApi: GovApi by lazy { retrofit(UMAI_URL).create(GovApi::class.java) }
        val apiFactory = ApiFactory()

        /** The server of the active payment method: DOS for the e-wallet, UMAI for the rest. */
        @JvmStatic
        fun getWalletAPI(context: Context): WalletAPI =
            getWalletAPI(CacheHelper.getActivePaymentMethod(context).type.server)

        /**
         * Chooses only by server.isDos(): true gives the dos client, and anything else gives the
         * umai one.
         */
        @JvmStatic
        fun getWalletAPI(server: BalanceServer): WalletAPI = if (server.isDos()) dos else umai

        @JvmStatic fun getUmaiAPI() = umai
        @JvmStatic fun getDosAPI() = dos
        @JvmStatic fun getSecondAPI() = second
        @JvmStatic fun getTokenApi() = token
        @JvmStatic fun getServiceAccountsAPI() = serviceAccounts
        @JvmStatic fun getTundukAPI() = tunduk
        @JvmStatic fun getNewYearGiftsAPI() = newYearGifts
        @JvmStatic fun getRegionsApi() = regions
        @JvmStatic fun getInfoAPI() = info
        @JvmStatic fun getFrunzeQrApi() = frunzeQr

        @JvmStatic
        fun logEvent(eventName: String, vararg eventData: EventData): Date = logger.logEvent(eventName, eventData.toList())

        @JvmStatic
        fun logEvent(eventName: String, name: String) = logger.logEvent(eventName, name)

        @JvmStatic
        fun logEvent(eventName: String, startTime: Date, vararg eventData: EventData) =
            logger.logEvent(eventName, startTime, eventData.toList())

        @JvmStatic
        fun logNextEventAs(eventName: String) = logger.logNextEventAs(eventName)

        @JvmStatic
        fun logOnlyFirstEvent(context: Context, eventName: String, vararg eventData: EventData) =
            logger.logOnlyFirstEvent(context, eventName, eventData.toList())

        /**
         * Example: service S, amount 100, result OK and a null reason log PaymentResult with four
         * entries; a reason such as timeout adds Error as a fifth.
         */
        @JvmStatic
        fun logPaymentResult(service: String, amount: String, result: String, reason: String?, paymentMethod: PaymentMethod) {
            val data = mutableListOf(EventData("Name", service), EventData("Amount", amount),
                EventData("Result", result), EventData("PaymentMethod", paymentMethod.type.name))
            reason?.let { data.add(EventData("Error", it)) }
            logger.logEvent("PaymentResult", data)
        }
    }
}
