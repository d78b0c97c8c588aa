/*
 * Groups ConfirmationDocument entries under a single title string in one response.
 */
package kg.onoi.smart_sdk.models

data class ConfirmationDocumentResponse(val title: String, val documents: List<ConfirmationDocument>)
