/*
 * Names the server a balance comes from, with a default service provider string for each value.
 */
package ru.solvanor.beeline_wallet.dialogs.accountselector

enum class BalanceServer(val defaultServiceProvider: String) {
    UMAI("umai"),
    DOS("dos"),
    NONE("none");

    fun isDos(): Boolean {
        return this == DOS
    }

    fun isUmai(): Boolean {
        return this == UMAI
    }
}
