package app.api

import java.util.concurrent.TimeUnit
import kg.balance.commons.ServerSetting
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit for one of the SDK's hosts; endpoints are relative to host + "api/". Registration
 * uploads photos, so its calls get longer timeouts.
 */
class ApiClient(host: String, type: ApiType) {

    enum class ApiType(val timeoutSeconds: Long) {
        AUTHORIZATION(30),
        REGISTRATION(120)
    }

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(host + "api/")
        .client(
            OkHttpClient.Builder()
                .connectTimeout(type.timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(type.timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(type.timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor { chain -> chain.proceed(ServerSetting.redirect(chain.request())) }
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
