/*
 * Bundles an INN with full name, success flag, next step and PIN permanence.
 */
package kg.onoi.smart_sdk.models

data class InnCheck(
    val inn: String,
    val fullName: String,
    val success: Boolean,
    val next: NextStepType,
    val isPinPermanent: Boolean,
)
