/*
 * One document entry: its type, its body text and its link text.
 */
package kg.onoi.smart_sdk.models

data class ConfirmationDocument(val documentType: String, val text: String, val linkText: String)
