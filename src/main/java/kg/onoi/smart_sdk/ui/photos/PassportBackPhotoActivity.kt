package kg.onoi.smart_sdk.ui.photos

/**
 * The passport's back page; the navigator opens it with PHOTO_TYPE PASSPORT_BACK.
 */
class PassportBackPhotoActivity : PassportFrontPhotoActivity()
