/*
 * The kinds of step a registration can ask the user to complete.
 */
package kg.onoi.smart_sdk.models

enum class RegistrationSteps {
    USER_PHOTO,
    PASSPORT_FRONT,
    PASSPORT_BACK,
    PHOTO_WITH_PASSPORT,
    SECRET_WORD
}
