/*
 * Enum of card payment providers, each naming its success and failure URL fields.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

enum class VisaProvider(val successUrlField: String, val failUrlField: String): Serializable {
    EPAY("BackLink", "FailureBackLink"),
    DEMIR("okUrl", "failUrl")
}
