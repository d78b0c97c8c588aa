/*
 * String identifiers for payment services, plus two lists that sort out which services take a
 * phone number.
 */
package ru.solvanor.beeline_wallet.enums

object ServiceCodes {
    const val MEGAPAY = "megapay"
    const val ELCART = "elcart"
    const val BALANCE = "balancekg"
    const val BEELINE = "beeline"
    const val O = "o"
    const val MEGACOM = "megacom"
    const val SALAM = "salam"
    const val LOVI_KG = "lovikg"
    const val TICKET_KG = "ticketkg"
    const val YAROS_CAFE = "yaros_cafe"
    const val CAR_TAX = "car_tax"
    const val SMARTPHONE_CREDIT = "beeline_smartphone_credit"
    const val MCC_PMFK = "first_mfk"
    const val MCC_INCOM = "mfk_incom"
    const val MCC_ABN = "mkk_abn"

    const val RIOM_AUTO = "riom_auto"
    const val LALAFO = "lalafo"
    const val BISHKEK_VODOCANAL = "bishkek_vodocanal"
    const val SEVERELECTRO_BISHKEK = "severelectro_bishkek"

    const val BATKEN_GAS = "batkengas"
    const val BISHKEK_GAS = "bishkekgas"
    const val OSH_GAS = "oshgas"
    const val JALALABAD_GAS = "jalalabadgas"
    const val CHUI_GAS = "chuigas"

    const val OPTIMA_CARD = "optima_card"
    const val QR_OPTIMA = "optima_account"
    const val CINEMATICA = "cinematica"
    const val QR_FRUNZE = "frunze_market"

    const val NAMBA_FOOD = "nambafood_cafe"
    const val NAMBA_FOOD_PHARMACY = "nambafood_pharmacy"
    const val NAMBA_FOOD_SHOPS = "nambafood_shops"

    /**
     * A sentinel code distinct from every service identifier above.
     */
    const val UNKNOWN_CODE = "__unknown__"

    /**
     * Services keyed by a phone number: MEGAPAY and BALANCE plus the four operator codes in
     * ONLY_MOBILE_NUMBER_SERVICES.
     */
    val MOBILE_NUMBER_SERVICES = listOf(
        MEGAPAY,
        BALANCE,
        O,
        BEELINE,
        MEGACOM,
        SALAM
    )

    /**
     * A subset of MOBILE_NUMBER_SERVICES holding exactly the codes MobileOperator references, so a
     * membership check separates operators from the other phone-number services.
     */
    val ONLY_MOBILE_NUMBER_SERVICES = listOf(
        O,
        BEELINE,
        MEGACOM,
        SALAM
    )
}
