/*
 * Reads the barcodes printed on utility bills. Each layout below names the service (by its
 * service code) whose bills carry it and how the digits split into the payer's account and the
 * sum due in tyiyns (hundredths of a som). The bills' layouts are not part of this source, so the
 * table is the app's own: a layout is a service code plus a pattern whose first group is the
 * account and whose optional second group is the sum. A barcode may fit several layouts, so every
 * fitting one is returned and the scanner lets the user choose the service. Layouts without a sum
 * give 0; for those services the amount is asked from the server (PaymentAmountUtil).
 */
package ru.solvanor.beeline_wallet.plugins.barcode

import ru.solvanor.beeline_wallet.enums.ServiceCodes

class UtilityBarcodeReader {

    private class Layout(val service: String, val pattern: Regex)

    private val layouts = listOf(
        Layout(ServiceCodes.SEVERELECTRO_BISHKEK, Regex("^(\\d{7})(\\d{8})$")),
        Layout(ServiceCodes.BISHKEK_VODOCANAL, Regex("^(\\d{9})(\\d{8})$")),
        Layout(ServiceCodes.BISHKEK_GAS, Regex("^(\\d{7})(\\d{8})$")),
        Layout(ServiceCodes.RIOM_AUTO, Regex("^(\\d{6,9})$"))
    )

    /**
     * Every reading of the barcode, one per fitting layout, in the table's order; empty when none
     * fits.
     */
    fun detect(barcode: String): List<BarcodeReadResult> {
        return layouts.mapNotNull { layout ->
            layout.pattern.matchEntire(barcode)?.let {
                val account = it.groupValues[1]
                val tyiyns = it.groupValues.getOrNull(2)?.toLong() ?: 0L
                BarcodeReadResult(layout.service, account, tyiyns / 100.0)
            }
        }
    }
}
