/*
 * Collects optional identity fields and a phone number; every field defaults to null, so any
 * subset can be set.
 */
package ru.solvanor.beeline_wallet.entities.covid

import java.io.Serializable

data class CovidInputsBody (
    var inn: String? = null,
    var passport_series: String? = null,
    var passport_number: String? = null,
    var int_passport_series: String? = null,
    var int_passport_number: String? = null,
    var phone_number: String? = null
) : Serializable
