/*
 * Records whether a document, identified by its raw type id, is required and uploaded;
 * documentType resolves that id through DocumentType.getById on each read.
 */
package kg.balance.online_bank.models

data class DocumentInfo(
    val docType: Int,
    val required: Boolean,
    val uploaded: Boolean
) {
    val documentType: DocumentType
        get() = DocumentType.getById(docType)

    override fun toString(): String {
        return "DocumentInfo(docType=$docType, required=$required, uploaded=$uploaded)"
    }
}
