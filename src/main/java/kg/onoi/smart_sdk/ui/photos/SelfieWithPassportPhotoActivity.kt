package kg.onoi.smart_sdk.ui.photos

/**
 * The user holding the passport; the navigator opens it with PHOTO_TYPE SELFIE_W_PASSPORT.
 */
class SelfieWithPassportPhotoActivity : PassportFrontPhotoActivity()
