/*
 * Chooses the next registration screen from the steps enabled in SdkHelper. Screens follow a fixed
 * order: user photo, passport front, passport back, selfie with passport, secret word, then
 * passport info. Each navigateTo method starts its own screen if its step is enabled and otherwise
 * calls the method for the next step, so disabled steps are skipped through a chain of calls.
 * navigateNext maps the calling activity to the method for the step after it.
 */
package app.ui.flow

import app.common.BaseActivity
import kg.onoi.smart_sdk.models.PhotoType
import kg.onoi.smart_sdk.models.RegistrationSteps
import kg.onoi.smart_sdk.ui.face_detection.RegistrationFaceDetectionActivity
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity
import kg.onoi.smart_sdk.ui.photos.PassportBackPhotoActivity
import kg.onoi.smart_sdk.ui.photos.PassportFrontPhotoActivity
import kg.onoi.smart_sdk.ui.photos.SelfieWithPassportPhotoActivity
import kg.onoi.smart_sdk.ui.registration_steps.RegistrationStepsActivity
import kg.onoi.smart_sdk.ui.secret_word.registration.RegistrationSecretWordActivity
import kg.onoi.smart_sdk.ui.verification.VerificationActivity
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Центральный навигатор всех Activity внутри flow регистрации
 */
object RegistrationNavigator {

    fun navigateToSelfieWithPassport(context: BaseActivity) {
        // The selfie and passport back screens receive their photo type as the enum name under the
        // "PHOTO_TYPE" extra.
        if (SdkHelper.isContainStep(RegistrationSteps.PHOTO_WITH_PASSPORT)) {
            context.startActivity(
                context.intentFor(SelfieWithPassportPhotoActivity::class).putExtra(
                    "PHOTO_TYPE",
                    PhotoType.SELFIE_W_PASSPORT.name
                )
            )
        } else {
            navigateToSecretWord(context)
        }
    }

    fun navigateToPassportBack(context: BaseActivity) {
        if (SdkHelper.isContainStep(RegistrationSteps.PASSPORT_BACK)) {
            context.startActivity(
                context.intentFor(PassportBackPhotoActivity::class).putExtra(
                    "PHOTO_TYPE",
                    PhotoType.PASSPORT_BACK.name
                )
            )
        } else {
            navigateToSelfieWithPassport(context)
        }
    }

    /**
     * Passport front is checked inline here. Example: with only SECRET_WORD enabled, the call
     * falls through passport back and selfie and then opens the secret word screen.
     */
    fun navigateToUserPhoto(context: BaseActivity) {
        if (SdkHelper.isContainStep(RegistrationSteps.USER_PHOTO)) {
            context.startActivity(context.intentFor(RegistrationFaceDetectionActivity::class))
        } else if (SdkHelper.isContainStep(RegistrationSteps.PASSPORT_FRONT)) {
            PassportFrontPhotoActivity.start(context)
        } else {
            navigateToPassportBack(context)
        }
    }

    fun navigateToSecretWord(context: BaseActivity) {
        if (SdkHelper.isContainStep(RegistrationSteps.SECRET_WORD)) {
            context.startActivity(context.intentFor(RegistrationSecretWordActivity::class))
        } else {
            // Passport info ends the chain and opens without a step check.
            PassportInfoActivity.start(context)
        }
    }

    /**
     * Осуществляет навигацию по Activity согласно переданным параметрам RegistrationSteps
     */
    fun navigateNext(current: BaseActivity) {
        // Matches the exact runtime class, so a subclass of a listed activity goes to the else
        // branch and opens passport info, as any other caller does.
        when (current::class) {
            VerificationActivity::class, RegistrationStepsActivity::class -> navigateToUserPhoto(current)
            RegistrationFaceDetectionActivity::class -> {
                if (SdkHelper.isContainStep(RegistrationSteps.PASSPORT_FRONT)) {
                    PassportFrontPhotoActivity.start(current)
                } else {
                    navigateToPassportBack(current)
                }
            }
            PassportFrontPhotoActivity::class -> {
                navigateToPassportBack(current)
            }
            PassportBackPhotoActivity::class -> {
                navigateToSelfieWithPassport(current)
            }
            SelfieWithPassportPhotoActivity::class -> {
                navigateToSecretWord(current)
            }
            else -> PassportInfoActivity.start(current)
        }
    }

}
