/*
 * Declares the Retrofit endpoints for registering a user by phone: starting registration, loading
 * settings, checking the SMS code, setting a secret word, uploading passport sides and user
 * photos, confirming recognized data, following moderation and video moderation, and resubmitting
 * or cancelling. Each method ends in a Continuation, so Retrofit runs it as a suspend call and
 * resumes the caller with the converted body or the error. Apart from startRegistration and
 * startVerification, each call takes a sessionId path value that ties the steps to one
 * registration; the interface itself imposes no order.
 */
package app.api;

import kg.onoi.smart_sdk.models.ConfirmationDocumentResponse;
import kg.onoi.smart_sdk.models.Moderation;
import kg.onoi.smart_sdk.models.ModerationSchedule;
import kg.onoi.smart_sdk.models.PhoneRegisterResponse;
import kg.onoi.smart_sdk.models.RecognitionInfo;
import kg.onoi.smart_sdk.models.RegistrationSettings;
import kg.onoi.smart_sdk.models.SetSecretWord;
import kg.onoi.smart_sdk.models.StartVerificationResult;
import kg.onoi.smart_sdk.models.VideoModerationResponse;
import kg.onoi.smart_sdk.models.VideoModerationStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface RegistrationApi {
    @GET("Registration/GetSettings/{sessionId}")
    Object getRegistrationSettings(@Path("sessionId") @Nullable final String sessionId,
                                   @NotNull final Continuation<? super RegistrationSettings> continuation);

    @POST("Registration/StartRegistration/{phone}")
    Object startRegistration(@Path("phone") @Nullable final String phone,
                             @NotNull final Continuation<? super PhoneRegisterResponse> continuation);

    @Nullable
    @POST("Registration/SetSecretWord/{sessionId}")
    Object setRegistrationSecretWord(
            @Path("sessionId") @Nullable
            String sessionId,
            @Body @NotNull
            SetSecretWord body,
            @NotNull
            Continuation<? super Boolean> continuation
    );

    @Nullable
    @Multipart
    @POST("Registration/UploadPassportFront/{sessionId}/{type}")
    Object uploadPassportFront(@Path("sessionId") @Nullable
    String sessionId,
           @Path("type") @NotNull
           String type,
           @Part @NotNull
           MultipartBody.Part file,
           @NotNull
           Continuation<? super Boolean> continuation
    );


    @Multipart
    @POST("Registration/UploadPassportBack/{sessionId}/{type}")
    @Nullable
    Object uploadPassportBack(@Path(value = "sessionId") @Nullable String sessionId,
            @Path(value = "type") @NotNull String type,
            @Part @NotNull MultipartBody.Part file,
            @NotNull Continuation<? super Boolean> continuation);

    @Multipart
    @POST("Registration/UploadUserPhoto/{sessionId}")
    @Nullable
    Object uploadUserPhoto(
            @Path("sessionId") @Nullable
            String sessionId,
            @Part @NotNull
            MultipartBody.Part file,
            @NotNull
            Continuation<? super Boolean> continuation
    );


    @POST("Registration/StartVerification")
    Object startVerification(
            @NotNull
            Continuation<? super StartVerificationResult> continuation
    );

    /**
     * Uses the Documents prefix rather than Registration, and is resolved against the same base
     * URL as the other relative paths.
     */
    @GET("Documents/GetDocumentsForCompletingRegistration/{sessionId}")
    Object getDocumentsForCompletingRegistration(
             @Path("sessionId") @Nullable String sessionId,
            @NotNull Continuation<? super ConfirmationDocumentResponse> continuation
    );

    @POST("Registration/ConfirmUserRegistrationInfo/{sessionId}")
    @Nullable
    Object confirmUserRegistrationInfo(
            @Path("sessionId") @Nullable
            String sessionId,
            @Body @NotNull
            RecognitionInfo data,
            @NotNull
            Continuation<? super Unit> continuation
    );

    /**
     * Cancel and resubmit both return Unit, so the caller learns only whether the HTTP call
     * succeeded.
     */
    @POST("Registration/CancelRegistration/{sessionId}")
    @Nullable
    Object cancelRegistration(@Path("sessionId") @Nullable String sessionId, @NotNull final Continuation<? super Unit> continuation);


    @POST("Registration/Resubmit/{sessionId}")
    @Nullable
    Object resubmitRegistration(
            @Path(value = "sessionId") @Nullable String sessionId,
            @NotNull Continuation<? super Unit> continuation
    );

    @GET("Registration/GetVideoModerationSchedule/{sessionId}")
    Object getVideoModerationSchedule(
            @Path(value = "sessionId") @Nullable String sessionId,
            @NotNull Continuation<? super ModerationSchedule> continuation
    );

    @POST("Registration/StartVideoModeration/{sessionId}")
    Object startVideoModeration(
            @Path(value = "sessionId") @Nullable String sessionId,
            @NotNull Continuation<? super VideoModerationResponse> continuation
    );

    @Multipart
    @POST("Registration/UploadUserPhotoWithPassport/{sessionId}")
    @Nullable
    Object uploadUserPhotoWithPassport(
            @Path(value = "sessionId") @Nullable String sessionId,
            @Part @NotNull MultipartBody.Part file,
            @NotNull Continuation<? super Boolean> continuation
    );

    @Nullable
    @GET("Registration/GetRegistrationStatus/{sessionId}")
    Object getRegistrationStatus(@Path("sessionId") @Nullable String sessionId, @NotNull Continuation<? super Moderation> continuation);

    /**
     * The leading slash makes Retrofit resolve this path from the host root instead of appending
     * it to the base URL's path. The int requestId is sent as its decimal string, so 42 ends the
     * path with /42.
     */
    @Nullable
    @GET("/api/Registration/GetVideoModerationStatus/{sessionId}/{requestId}")
    Object getVideoModerationStatus(@Path("sessionId") @Nullable String sessionId,
                            @Path("requestId") int requestId,
                            @NotNull Continuation<? super VideoModerationStatus> continuation);

    /**
     * The SMS code travels as a URL-encoded path segment rather than in a body. The Boolean result
     * is the converted response body.
     */
    @POST("Registration/CheckSmsCode/{sessionId}/{smsCode}")
    Object checkSmsCode(@Path("sessionId") @Nullable String sessionId,
                        @Path("smsCode") @NotNull String smsCode,
                        @NotNull Continuation<? super Boolean> continuation);
}
