/*
 * Forwards registration steps to a lazily created RegistrationApi on SdkConfig.registrationHost
 * and builds multipart image parts for upload.
 */
package app.data

import android.content.Context
import app.api.ApiClient
import app.api.RegistrationApi
import java.io.File
import kg.onoi.smart_sdk.models.PhoneRegisterResponse
import kg.onoi.smart_sdk.models.RecognitionInfo
import kg.onoi.smart_sdk.utils.SdkConfig
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class RegistrationRepository(context: Context) {

    val api: RegistrationApi by lazy {
        ApiClient(SdkConfig.registrationHost, ApiClient.ApiType.REGISTRATION)
            .retrofit.create(RegistrationApi::class.java)
    }

    suspend fun registerPhone(phone: String?): PhoneRegisterResponse {
        // Drops every plus sign before sending, so "+123456" becomes "123456"; a null phone passes
        // through as null.
        return api.startRegistration(phone?.replace("+", ""))
    }

    suspend fun sendRecognition(id: String?, recognitionInfo: RecognitionInfo) {
        api.confirmUserRegistrationInfo(id, recognitionInfo)
    }

    suspend fun confirm(id: String?) {
        api.resubmitRegistration(id)
    }

    suspend fun register(id: String?) {
        api.cancelRegistration(id)
    }

    fun createImagePart(path: String): MultipartBody.Part {
        val file = File(path)
        val asRequest = file.asRequestBody("image/*".toMediaTypeOrNull())
        // Names the part "file" with the full path as its filename; OkHttp reads the file only
        // when the request body is written, not here.
        return MultipartBody.Part.createFormData("file", path, asRequest)
    }
}
