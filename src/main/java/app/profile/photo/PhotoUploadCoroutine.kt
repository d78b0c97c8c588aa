/*
 * Uploads a photo file for verification under the current session, then posts success or an error
 * event carrying the response message.
 */
package app.profile.photo

import java.io.File
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.Utils
import kg.onoi.smart_sdk.utils.SdkHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

suspend fun PhotoViewModel.uploadPhoto(path: String) {
    Utils.compressAndResize(path)
    val response = authRepo.authApi.uploadUserPhotoForVerification(
        SdkHelper.getSessionId(),
        File(path).asRequestBody("image/*".toMediaTypeOrNull()).let {
            // The form part is named file and uses the full path as its filename.
            MultipartBody.Part.createFormData("file", path, it)
        }
    )
    events.value = if (response.success) Event.Success() else Event.ErrorEvent(response.message)
}
