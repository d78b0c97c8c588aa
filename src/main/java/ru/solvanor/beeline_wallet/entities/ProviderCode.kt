/*
 * Enum of providers, each bound to its lowercase string code.
 */
package ru.solvanor.beeline_wallet.entities

enum class ProviderCode(val code: String) {
    Umai("umai"),
    DosCredo("doscredo")
}
