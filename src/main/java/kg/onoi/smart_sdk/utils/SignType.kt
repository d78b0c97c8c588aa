package kg.onoi.smart_sdk.utils

/**
 * COMMON lets a user sign in as a person or as an organisation; ORGANIZATION only as an
 * organisation.
 */
enum class SignType {
    COMMON,
    ORGANIZATION
}
