/*
 * Phases of the card check that VisaWebViewActivity reacts to.
 */
package ru.solvanor.beeline_wallet.activities.visamc

enum class CheckCardStatus {
    NOT_STARTED,
    STARTED,
    FINISHED
}
