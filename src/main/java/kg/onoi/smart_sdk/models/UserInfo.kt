package kg.onoi.smart_sdk.models

/**
 * What a verification hands back to the host app: the passport fields as confirmed by the user and
 * the photos taken, as base64 JPEGs.
 */
data class UserInfo(
        var surname: String? = null,
        var name: String? = null,
        var patronymic: String? = null,
        var inn: String? = null,
        var passportNumber: String? = null,
        var dateBirth: String? = null,
        var dateIssue: String? = null,
        var dateExpiry: String? = null,
        var authority: String? = null,
        var userDidNotChangeData: Boolean? = null,
        var passportFrontBase64: String? = null,
        var passportBackBase64: String? = null,
        var userPhotoBase64: String? = null,
        var userPhotoWithPassportBase64: String? = null
)
