/*
 * Entry point of the online bank module: initialize(context) builds the loans server's Retrofit
 * client and the module's analytics Logger once. Every request carries the token the wallet handed
 * over (saved by OnlineBankCacheHelper under "onlineBank_token"). As for the wallet's servers,
 * ServerSetting decides where requests go.
 */
package kg.balance.online_bank

import android.content.Context
import com.google.gson.GsonBuilder
import kg.balance.commons.ServerSetting
import kg.balance.commons.logger.Logger
import kg.balance.online_bank.api.LoansApi
import kg.balance.online_bank.cache.OnlineBankCacheHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object OnlineBank {

    private const val LOANS_URL = "https://loans.example/api/"
    private const val AMPLITUDE_KEY = "YOUR_AMPLITUDE_API_KEY"
    private const val TOKEN_KEY = "onlineBank_token"

    lateinit var loansApi: LoansApi
        private set

    lateinit var logger: Logger
        private set

    /** The application the token is read from: the one that last initialised the module. */
    private lateinit var appContext: Context

    fun initialize(context: Context) {
        appContext = context.applicationContext
        if (::loansApi.isInitialized) return

        val client = OkHttpClient.Builder().addInterceptor { chain ->
            var request = ServerSetting.redirect(chain.request())
            val token = OnlineBankCacheHelper.getToken(appContext, TOKEN_KEY)
            if (!token.isNullOrEmpty()) {
                request = request.newBuilder().header("Authorization", "Bearer $token").build()
            }
            chain.proceed(request)
        }.build()

        loansApi = Retrofit.Builder()
            .baseUrl(LOANS_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(LoansApi::class.java)

        logger = Logger(appContext, AMPLITUDE_KEY) { OnlineBankCacheHelper.phoneNumber }
    }
}
