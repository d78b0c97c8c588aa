/*
 * Lists the vehicle categories for transport tax, each with a three-digit code, four rates by
 * vehicle age and a description. TransportTaxCalculator picks one of the four rates from the
 * vehicle's age and multiplies it by the volume. toString returns the description, so string
 * conversion shows that text instead of the constant name.
 */
package ru.solvanor.beeline_wallet.plugins.taxes

/**
 * The age brackets behind the four rates are fixed in TransportTaxCalculator.getTaxRate: up to 4
 * years, 5 to 9, 10 to 14, and 15 or more.
 */
enum class TransportCode
    (
    val code: String,
    val rateLessThan5Years: Double,
    val rateFrom5To10Years: Double,
    val rateFrom10To15Years: Double,
    val rateOver15Years: Double,
    val description: String
) {
    // The underscore is needed because a Kotlin identifier cannot start with a digit; code holds
    // the same digits as a string.
    _001(
        "001",
        rateLessThan5Years = 0.9,
        rateFrom5To10Years = 0.75,
        rateFrom10To15Years = 0.6,
        rateOver15Years = 0.45,
        description = "Легковые автомобили, фургоны и пикапы на базе легковых автомобилей"
    ),
    _002(
        "002",
        rateLessThan5Years = 0.75,
        rateFrom5To10Years = 0.6,
        rateFrom10To15Years = 0.45,
        rateOver15Years = 0.3,
        description = "Грузовые автомобили, автобусы, микроавтобусы"
    ),
    _003(
        "003",
        rateLessThan5Years = 0.3,
        rateFrom5To10Years = 0.3,
        rateFrom10To15Years = 0.3,
        rateOver15Years = 0.15,
        description = "Самоходные машины и механизмы: тракторы, комбайны, дорожно-строительные машины"
    ),
    _004(
        "004",
        rateLessThan5Years = 0.1,
        rateFrom5To10Years = 0.1,
        rateFrom10To15Years = 0.1,
        rateOver15Years = 0.05,
        description = "В том числе: самоходные машины и механизмы (тракторы и комбайны), используемые в сельхоз производстве"
    ),
    _005(
        "005",
        rateLessThan5Years = 0.15,
        rateFrom5To10Years = 0.15,
        rateFrom10To15Years = 0.09,
        rateOver15Years = 0.09,
        description = "Мотоциклы, мотороллеры, мопеды, мотосани и моторные лодки, катера, корабли, теплоходы"
    ),
    _006(
        "006",
        rateLessThan5Years = 1.8,
        rateFrom5To10Years = 1.2,
        rateFrom10To15Years = 1.2,
        rateOver15Years = 1.2,
        description = "Яхты и водные мотоциклы"
    );

    // Anything that renders the enum as text shows the description.
    override fun toString() = description
}
