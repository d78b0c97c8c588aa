package kg.onoi.smart_sdk.models

/**
 * Request body carrying a 14-digit INN.
 */
data class Inn(val inn: String)
