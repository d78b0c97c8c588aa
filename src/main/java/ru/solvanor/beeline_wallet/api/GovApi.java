/*
 * Retrofit requests for two certificate endpoints. Both use absolute URLs, which override the
 * Retrofit base URL.
 */
package ru.solvanor.beeline_wallet.api;

import androidx.annotation.Nullable;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.covid.PassResponse;

public interface GovApi {
    /**
     * Returns a Call of the raw ResponseBody instead of a parsed model, so the caller reads the
     * document bytes itself. Retrofit leaves any null parameter out of the query string.
     */
    @GET("https://api.payments.example/gov/vaccine-certificate")
    Call<ResponseBody> getCovidPdf(
            @Query("inn") @Nullable String inn,
            @Query("passport_series") @Nullable String passportSeries,
            @Query("passport_number") @Nullable String passportNumber,
            @Query("int_passport_series") @Nullable String internationalPassportSeries,
            @Query("int_passport_number") @Nullable String internationalPassportNumber,
            @Query("msisdn") @Nullable String phoneNumber);

    /**
     * inn is a primitive long, so it is always sent; msisdn is dropped when null.
     */
    @GET("https://api.payments.example/gov/vaccine-pass-certificate/v2")
    Observable<Response<ResponseModel<PassResponse>>> getPass(@Query("inn") long inn, @Query("msisdn") @Nullable String msisdn);
}
