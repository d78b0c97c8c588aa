/*
 * Period of an account limit; Gson reads it through LimitPeriodAdapter, which turns unrecognized
 * values into UNKNOWN.
 */
package ru.solvanor.beeline_wallet.entities.user

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(LimitPeriodAdapter::class)
enum class LimitPeriod{
    YEAR, MONTH, WEEK, DAY, HOUR, MINUTE, UNKNOWN;
}
