/*
 * Builds the AuthApi Retrofit client against SdkConfig.authHost on first use and forwards suspend
 * calls to it.
 */
package app.data

import app.api.ApiClient
import app.api.AuthApi
import kg.onoi.smart_sdk.models.CheckAccessToSendSms
import kg.onoi.smart_sdk.utils.SdkConfig

class AuthRepository {

    val authApi: AuthApi by lazy {
        ApiClient(SdkConfig.authHost, ApiClient.ApiType.AUTHORIZATION)
            .retrofit.create(AuthApi::class.java)
    }

    suspend fun checkAccess(userPhone: String, organizationId: String?): CheckAccessToSendSms {
        // A null organizationId picks the user-only check; any non-null value, even a blank one,
        // goes to the organization endpoint.
        return if (organizationId == null) {
            authApi.checkAccessToSendSms(userPhone)
        } else {
            authApi.checkAccessToSendSmsForOrganization(userPhone, organizationId)
        }
    }

    suspend fun sendSms(phone: String) {
        authApi.closeSession(phone)
    }
}
