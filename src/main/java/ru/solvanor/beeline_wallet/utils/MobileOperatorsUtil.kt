/*
 * Maps a phone number to its mobile operator by matching prefixes that begin with the 996 country
 * code. getServiceCode uses that lookup to return the operator's service code.
 * isMobileNumberService asks ServicesUtil for a service's code and checks it against
 * ServiceCodes.MOBILE_NUMBER_SERVICES.
 */
package ru.solvanor.beeline_wallet.utils

import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.enums.MobileOperator
import ru.solvanor.beeline_wallet.enums.ServiceCodes

object MobileOperatorsUtil {

    /**
     * Every MobileOperator value needs an entry here, or the !! lookup in getMobileOperator
     * throws. UNKNOWN has no prefixes, so it is returned only as the fallback.
     */
    private val prefixesOfMobileOperator = mutableMapOf(
        MobileOperator.MEGACOM to listOf(
            "996755",
            "996999",
            "996990",
            "99655",
            "99657",
            "996995",
            "996997",
            "996998",
            "9968800",
            "9968801",
            "9968802",
            "9968808",
            "9968809"
        ),
        MobileOperator.BEELINE to listOf(
            "99677",
            "99622"
        ),
        MobileOperator.O to listOf(
            "99670",
            "99650"
        ),
        MobileOperator.SALAM to listOf(
            "996880"
        ),
        MobileOperator.UNKNOWN to listOf()
    )

    fun getMobileOperator(_number: String): MobileOperator {
        var number = _number
        if (number.startsWith("+")) {
            number = number.substring(1)
        }

        // The first operator in enum declaration order with a matching prefix wins, which matters
        // for overlaps: 9968800 matches both MEGACOM and SALAM's 996880. Only a leading + is
        // removed, so +996771234567 gives BEELINE, but spaces or dashes block every match.
        for (operator in MobileOperator.values()) {
            val prefixes: List<String> = prefixesOfMobileOperator[operator]!!
            for (prefix in prefixes) {
                if (number.startsWith(prefix)) {
                    return operator
                }
            }
        }
        return MobileOperator.UNKNOWN
    }


    fun getServiceCode(phoneNumber: String): String {

        return getMobileOperator(phoneNumber).serviceCode
    }

    fun isMobileNumberService(account: PaymentMethod, serviceId: Int): Boolean {
        val serviceCode = ServicesUtil.getServiceCode(serviceId, account)
        return serviceCode in ServiceCodes.MOBILE_NUMBER_SERVICES
    }

}
