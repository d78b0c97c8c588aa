package kg.onoi.smart_sdk.models

/**
 * Name of the organisation registered under an INN.
 */
data class Name(val name: String)
