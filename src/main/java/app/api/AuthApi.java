/*
 * Declares the Retrofit endpoints for sign-in: checking whether an SMS and PIN may be sent for an
 * inn, looking up a name or an employee by inn, confirming PINs, setting a secret word, uploading
 * a verification photo and closing a session. Each method ends in a Kotlin Continuation, which
 * Retrofit treats as a suspend function. The caller suspends until the HTTP call finishes, then
 * resumes with the body converted to the typed result, or with the thrown error. Calls that take a
 * sessionId path value need the caller to hold one first.
 */
package app.api;

import kg.onoi.smart_sdk.models.AuthByPhoneResult;
import kg.onoi.smart_sdk.models.AuthSmsConfirmation;
import kg.onoi.smart_sdk.models.CheckAccessToSendSms;
import kg.onoi.smart_sdk.models.DefaultResponse;
import kg.onoi.smart_sdk.models.Employee;
import kg.onoi.smart_sdk.models.EmployeeInnCheck;
import kg.onoi.smart_sdk.models.EmployeePinConfirmResult;
import kg.onoi.smart_sdk.models.EmployeePinInfo;
import kg.onoi.smart_sdk.models.Inn;
import kg.onoi.smart_sdk.models.InnCheck;
import kg.onoi.smart_sdk.models.Name;
import kg.onoi.smart_sdk.models.PinConfirmResult;
import kg.onoi.smart_sdk.models.PinInfo;
import kg.onoi.smart_sdk.models.SetSecretWord;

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
import retrofit2.http.Query;

public interface AuthApi {
    /**
     * Uses the same endpoint as checkAccessToSendSms, but also appends organizationInn as a query
     * parameter, so a call goes to
     * auth/CheckAccessToSendSmsAndPin/{inn}?organizationInn={organizationInn}, with both values
     * URL-encoded by Retrofit.
     */
    @GET("auth/CheckAccessToSendSmsAndPin/{inn}")
    Object checkAccessToSendSmsForOrganization(
            @Path("inn") @NotNull final String inn,
            @Query("organizationInn") @NotNull final String organizationInn,
            @NotNull final Continuation<? super CheckAccessToSendSms> continuation
    );

    @Nullable
    @POST("auth/SetSecretWord/{sessionId}")
    Object setSecretWord(
            @Path("sessionId") @Nullable final String sessionId,
            @Body @NotNull final SetSecretWord secretWord,
            @NotNull final Continuation<? super DefaultResponse> continuation
    );

    @GET("auth/CheckAccessToSendSmsAndPin/{inn}")
    Object checkAccessToSendSms(
            @Path("inn") @NotNull final String inn,
            @NotNull final Continuation<? super CheckAccessToSendSms> continuation
    );

    @POST("auth/AuthByPhone/{phone}")
    @Nullable
    Object authByPhone(@Path("phone") @Nullable final String phone, @NotNull final Continuation<? super AuthByPhoneResult> continuation);

    @Multipart
    @POST("Document/UploadUserPhotoForVerification/{sessionId}")
    Object uploadUserPhotoForVerification(@Path("sessionId") @NotNull final String sessionId,
                                          @Part @NotNull final MultipartBody.Part file,
                                          @NotNull final Continuation<? super DefaultResponse> continuation);

    @POST("Auth/GetNameByInn")
    @Nullable
    Object getNameByInn(@Body @NotNull final Inn inn, @NotNull final Continuation<? super Name> continuation);

    @POST("Auth/EmployeeCheck")
    @Nullable
    Object checkEmployee(@Body @NotNull final Employee employee, @NotNull final Continuation<? super EmployeeInnCheck> continuation);

    @POST("Auth/EmployeePinConfirm")
    @Nullable
    Object confirmEmployeePin(@Body @NotNull final EmployeePinInfo pinInfo, @NotNull final Continuation<? super EmployeePinConfirmResult> continuation);

    @POST("Auth/AuthCheck")
    @Nullable
    Object checkAuthByInn(@Body @NotNull final Inn inn, @NotNull final Continuation<? super InnCheck> continuation);

    @POST("Auth/PinConfirm")
    @Nullable
    Object confirmPin(@Body @NotNull final PinInfo pinInfo, @NotNull final Continuation<? super PinConfirmResult> continuation);

    @POST("auth/PhonePinConfirm")
    @Nullable
    Object confirmPhonePin(@Body @NotNull final AuthSmsConfirmation authSmsConfirmation, @NotNull final Continuation<? super PinConfirmResult> continuation);

    /**
     * A Unit result makes Retrofit discard the response body, so only the success or failure of
     * the HTTP call reaches the caller.
     */
    @POST("Session/CloseSession/{sessionId}")
    @Nullable
    Object closeSession(@Path("sessionId") @NotNull final String sessionId, @NotNull final Continuation<? super Unit> continuation);
}
