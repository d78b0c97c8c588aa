/*
 * Holds the state behind the COVID certificate and pass screens. getCovidPdf downloads a PDF
 * through a Retrofit callback, saves it, and reports either the file name and success or an error
 * message; getPassResult fetches a pass through an Rx stream. Each of the two sets isLoad when it
 * starts and clears it on every outcome. Results reach the UI only through the LiveData fields,
 * which are posted rather than set. setUpNextButtonEnabled recomputes isButtonEnabled from the
 * form inputs.
 */
package ru.solvanor.beeline_wallet.features.covid.viewModel

import androidx.databinding.ObservableField
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.Date

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.covid.CovidInputsBody
import ru.solvanor.beeline_wallet.entities.covid.PassResponse
import ru.solvanor.beeline_wallet.utils.FileDownloadUtil

/**
 * Rx subscriptions go into the disposables supplied by the caller, so their disposal belongs to
 * whoever owns that container.
 */
class CheckCertificationVM(val disposables: CompositeDisposable) : ViewModel() {
    /**
     * Both flags are ObservableFields for data binding; they start false and are changed by the
     * methods below.
     */
    var isButtonEnabled = ObservableField(false)
    var isLoad = ObservableField(false)
    val successData: MediatorLiveData<Boolean> by lazy { MediatorLiveData<Boolean>() }
    /**
     * Receives the generated PDF name after a successful save; it is posted before successData
     * becomes true.
     */
    val fileName: MediatorLiveData<String> by lazy { MediatorLiveData<String>() }
    /**
     * Errors of the PDF download: "Server Error", "Cannot save data", or "" for a 404.
     */
    val errorData: MediatorLiveData<String> by lazy { MediatorLiveData<String>() }
    /**
     * Errors of the pass request; this is "" both when the body is missing and when the call
     * threw.
     */
    val errorDataPass: MediatorLiveData<String> by lazy { MediatorLiveData<String>() }
    val passResponseData: MediatorLiveData<ResponseModel<PassResponse>> by lazy { MediatorLiveData<ResponseModel<PassResponse>>() }
    fun getCovidPdf(
        inn: String?,
        passport_series: String?,
        passport_number: String?,
        int_passport_series: String?,
        int_passport_number: String?,
        msisdn: String?
    ) {
        isLoad.set(true)
        App.apiFactory.getApiInterface()
            .getCovidPdf(
                inn,
                passport_series,
                passport_number,
                int_passport_series,
                int_passport_number,
                msisdn
            )
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    errorData.postValue("Server Error")
                    isLoad.set(false)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        // save the received PDF to disk
                        App.logEvent(
                            "Mangust_Service_Result",
                            ServerStatus.SUCCESS.toString()
                        )
                        // The name carries the current time in milliseconds, so repeated downloads
                        // get distinct files.
                        val fileName = "Certification_Covid-19_${Date().time}.pdf"
                        // Success is reported only if the file was actually written; a failed
                        // write posts an error message ("" would read as a 404, no certificate).
                        if (FileDownloadUtil.saveFileToDisc(
                                response.body()!!,
                                fileName
                            )
                        ) {
                            // The qualifier is needed because the local fileName above shadows
                            // this LiveData field.
                            this@CheckCertificationVM.fileName.postValue(fileName)
                            successData.postValue(true)
                        } else {
                            errorData.postValue("Cannot save data")
                        }


                    }
                    isLoad.set(false)
                    // Checked after the save branch. A 404 posts only "", while any other
                    // unsuccessful code or a missing body posts "Server Error"; for example, a 500
                    // and a 200 without a body both give "Server Error".
                    if (response.code() == 404) {
                        errorData.postValue("")
                    } else if (!response.isSuccessful || response.body() == null) {
                        errorData.postValue("Server Error")
                    }
                }

            })
    }

    /**
     * The stream is switched to the main thread. A non-null body goes to passResponseData, and a
     * null body or an error goes to errorDataPass.
     */
    fun getPassResult(inn: Long, msisdn: String?) {
        isLoad.set(true)
        disposables.add(
            App.govApi.getPass(inn, msisdn)
                .compose(ObserveOnMainThread())
                .subscribe(Consumer { response: Response<ResponseModel<PassResponse>?> ->
                    if (response.body() != null) {
                        passResponseData.postValue(
                            (response.body()!!)
                        )
                        // isLoad is reset on every outcome: a body, an empty body or a thrown
                        // error.
                        isLoad.set(false)
                    } else {
                        isLoad.set(false)
                        errorDataPass.postValue("")

                    }
                }) { it: Throwable ->
                    it.printStackTrace()
                    isLoad.set(false)
                    errorDataPass.postValue("")
                })
    }

    /**
     * Enables the button only when every field the input type needs is present and privacy is
     * checked. The inn must be at least 14 characters, the series at least 2, and the numbers
     * non-empty, so an inn of 13 characters keeps the button disabled. An inputType matching none
     * of the three cases leaves the flag unchanged.
     */
    fun setUpNextButtonEnabled(
        covidInputsBody: CovidInputsBody,
        isPrivacyChecked: Boolean,
        inputType: String
    ) {
        when (inputType) {
            "certification_three_language_type" -> {
                if (covidInputsBody.inn.isNullOrEmpty() || covidInputsBody.inn!!.length < 14
                    || covidInputsBody.passport_series.isNullOrEmpty() || covidInputsBody.passport_series!!.length < 2
                    || covidInputsBody.passport_number.isNullOrEmpty()
                    || covidInputsBody.int_passport_series.isNullOrEmpty() || covidInputsBody.int_passport_series!!.length < 2
                    || covidInputsBody.int_passport_number.isNullOrEmpty()
                    || isPrivacyChecked.not()
                ) {
                    isButtonEnabled.set(false)
                } else {
                    isButtonEnabled.set(true)
                }

            }
            "pass_type" -> {
                // Only null is tested here, but an empty inn still fails the length check below.
                if (covidInputsBody.inn == null
                    || covidInputsBody.inn!!.length < 14
                    || isPrivacyChecked.not()
                ) {
                    isButtonEnabled.set(false)
                } else {
                    isButtonEnabled.set(true)
                }
            }
            "certification_to_language_type" -> {
                if (covidInputsBody.inn.isNullOrEmpty() || covidInputsBody.inn!!.length < 14
                    || covidInputsBody.passport_series.isNullOrEmpty() || covidInputsBody.passport_series!!.length < 2
                    || covidInputsBody.passport_number.isNullOrEmpty()
                    || isPrivacyChecked.not()
                ) {
                    isButtonEnabled.set(false)
                } else {
                    isButtonEnabled.set(true)
                }
            }
        }
    }
}
