/*
 * Stores passport fields as plain strings, plus front and back content as Base64 text.
 */
package kg.balance.online_bank.models

data class PassportData(
    val inn: String,
    val passNumber: String,
    val expirationDate: String,
    val issuedDate: String,
    val issuedBy: String,
    val frontBase64: String,
    val backBase64: String
)
