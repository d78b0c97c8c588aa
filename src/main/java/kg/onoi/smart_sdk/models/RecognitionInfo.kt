package kg.onoi.smart_sdk.models

import org.parceler.Parcel

/**
 * Passport fields as recognised or typed in; every field has a default so the parcel reader can
 * build an empty one first.
 */
@Parcel
data class RecognitionInfo(
    val surname: String? = null,
    val name: String? = null,
    val patronymic: String? = null,
    val inn: String? = null,
    val passportNumber: String? = null,
    val dateBirth: String? = null,
    val dateIssue: String? = null,
    val dateExpiry: String? = null,
    val authority: String? = null,
    val address: String? = null,
)
