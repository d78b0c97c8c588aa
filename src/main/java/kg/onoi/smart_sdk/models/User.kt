package kg.onoi.smart_sdk.models

/**
 * The registering user as the passport screen fills it in; pin holds the INN.
 */
class User(
        var sessionId: String?,
        var completed: Boolean = false,
        var name: String? = null,
        var surname: String? = null,
        var patronymic: String? = null,
        var pin: String? = null,
        var passportNumber: String? = null
)
