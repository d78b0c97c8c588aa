/*
 * Sends user identification requests with passport photos, a selfie and form data, and passes the
 * repository's error, status, success and loading LiveData through to the UI. Each request
 * serializes the data object to a JSON request body and turns every image file into a multipart
 * part with FileUtils.makePngFilePart. It then hands everything to IdentificationRepository. The
 * repository holds its subscriptions in this view model's CompositeDisposable, which is cleared
 * when the view model is cleared.
 */
package ru.solvanor.beeline_wallet.view_models

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.identification.IdentificationBody
import ru.solvanor.beeline_wallet.entities.identification.IdentificationData
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus
import ru.solvanor.beeline_wallet.repositories.IdentificationRepository
import ru.solvanor.beeline_wallet.utils.FileUtils

class IdentificationViewModel(app: Application) : AndroidViewModel(app) {

    private val repo: IdentificationRepository
    private val disposables = CompositeDisposable()

    val identificationError: LiveData<Pair<String, String>>
    val identificationStatus: LiveData<IdentificationStatus>
    val identificationSuccess: LiveData<String>
    val loading: LiveData<Boolean>

    /**
     * The repository gets the same disposables container that onCleared clears. The public
     * LiveData fields point to the repository's own instances, so values the repository posts
     * reach observers directly.
     */
    init {
        val api = App.getWalletAPI(app)
        repo = IdentificationRepository(api, disposables)
        identificationError = repo.identificationError
        identificationStatus = repo.identificationStatus
        identificationSuccess = repo.identificationSuccess
        loading = repo.loading
    }

    override fun onCleared() {
        super.onCleared()
        // CompositeDisposable.clear disposes the current subscriptions but leaves the container
        // usable for later additions.
        disposables.clear()
    }

    fun checkForIdentify() {
        repo.isUserIdentified()
    }

    /**
     * Turns an identification error code into a localized message. A blank code gives the generic
     * request error, and a code not listed is returned as it stands, for example "SOME_CODE" comes
     * back as "SOME_CODE".
     */
    fun convertErrorMessage(context: Context, error: String): String {
        return if (error.isBlank()) {
            context.getString(R.string.identification_request_error)
        } else {
            when (error) {
                "INCORRECT_BIRTH_DATE" -> context.getString(R.string.ident_error_incorrect_birth_date)
                "PASSPORT_IS_NOT_VALID" -> context.getString(R.string.ident_error_passport_is_not_valid)
                "INCORRECT_MIDDLE_NAME" -> context.getString(R.string.ident_error_incorrect_middle_name)
                "INCORRECT_SURNAME" -> context.getString(R.string.ident_error_incorrect_surname)
                "INCORRECT_EXPIRED_DATE" -> context.getString(R.string.ident_error_incorrect_expired_date)
                "RESULT_NOT_FOUND" -> context.getString(R.string.ident_error_result_not_found)
                "INCORRECT_ISSUED_DATE" -> context.getString(R.string.ident_error_incorrect_issued_date)
                "INCORRECT_NAME" -> context.getString(R.string.ident_error_incorrect_name)
                "INCORRECT_NUMBER_OR_INN" -> context.getString(R.string.ident_error_incorrect_passport_or_inn)
                "PASSPORT_SERVICE_IS_NOT_AVAILABLE" -> context.getString(R.string.ident_error_service_not_available)
                else -> error
            }
        }
    }

    /**
     * Builds front, back and selfie parts and passes them to repo.identifyUser before the JSON
     * body. identifyUserOnoi puts the body first instead.
     */
    fun identifyUser(
        data: IdentificationData,
        frontFile: File,
        backFile: File,
        selfieFile: File
    ) {
        // A new Gson instance with default settings serializes the data, and the resulting string
        // is sent with the application/json media type.
        val identificationDataString = Gson().toJson(data)
        val identificationDataBody =
            identificationDataString.toRequestBody("application/json".toMediaTypeOrNull())
        // The parts are built in the order front, back, selfie, which matches the parameter order
        // of repo.identifyUser.
        val frontPhotoPart =
            FileUtils.makePngFilePart(frontFile)
        val backPhotoPart =
            FileUtils.makePngFilePart(backFile)
        val selfiePart =
            FileUtils.makePngFilePart(selfieFile)
        repo.identifyUser(
            frontPhotoPart,
            backPhotoPart,
            selfiePart,
            identificationDataBody
        )
    }

    /**
     * Takes an IdentificationBody instead of IdentificationData, plus a fourth image: a selfie
     * holding the passport.
     */
    fun identifyUserOnoi(
        data: IdentificationBody,
        frontFile: File,
        backFile: File,
        selfieFile: File,
        salfieWithPassportFile : File
    ) {
        val identificationDataString = Gson().toJson(data)
        val identificationDataBody =
            identificationDataString.toRequestBody("application/json".toMediaTypeOrNull())
        val frontPhotoPart =
            FileUtils.makePngFilePart(frontFile)
        val backPhotoPart =
            FileUtils.makePngFilePart(backFile)
        val selfiePart =
            FileUtils.makePngFilePart(selfieFile)
        val selfieWithPassportPart = FileUtils.makePngFilePart(salfieWithPassportFile)
        // Here the argument order is body, front, back, selfie, then selfie with passport.
        repo.identifyUserOnoi(identificationDataBody, frontPhotoPart, backPhotoPart, selfiePart, selfieWithPassportPart)
    }

}
