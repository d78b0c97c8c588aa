package kg.onoi.smart_sdk.models

/**
 * The photos a registration collects; the name travels in the "PHOTO_TYPE" extra.
 */
enum class PhotoType {
    USER_PHOTO,
    PASSPORT_FRONT,
    PASSPORT_BACK,
    SELFIE_W_PASSPORT
}
