/*
 * Mobile operators, each tied to a ServiceCodes string; UNKNOWN uses a code that matches no
 * service constant.
 */
package ru.solvanor.beeline_wallet.enums

enum class MobileOperator(val serviceCode: String) {
    BEELINE(serviceCode = ServiceCodes.BEELINE),
    MEGACOM(serviceCode = ServiceCodes.MEGACOM),
    O(serviceCode = ServiceCodes.O),
    SALAM(serviceCode = ServiceCodes.SALAM),
    UNKNOWN(serviceCode = "---")
}
