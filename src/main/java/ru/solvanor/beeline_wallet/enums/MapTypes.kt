/*
 * Map point categories, each paired with a fixed integer code in type.
 */
package ru.solvanor.beeline_wallet.enums

enum class MapTypes(val type: Int) {
    ElcartCashOut(0),
    ElcartCashIn(1),
    Camera(3),
    Balance(4),
    BalanceCashIn(5),
    CheckPrint(6),
    BeelineOffice(7),
}
