package ru.solvanor.beeline_wallet.plugins.barcode

/**
 * What a utility bill's barcode says: the code of the service the bill is paid to, the payer's
 * account (requisite) and the sum due in soms (0 when the barcode carries none).
 */
data class BarcodeReadResult(val service: String, val account: String, val sum: Double) {

    /**
     * The same bill with another sum, e.g. the debt the server reported for the account.
     */
    fun withNewSum(newSum: Double) = copy(sum = newSum)
}
