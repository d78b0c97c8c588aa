/*
 * Wraps a secret word as a single-field value for sending.
 */
package kg.onoi.smart_sdk.models

data class SetSecretWord(val secretWord: String)
