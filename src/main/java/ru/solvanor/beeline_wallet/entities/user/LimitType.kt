/*
 * Kind of account limit; LimitTypeAdapter turns unmatched JSON values into UNKNOWN.
 */
package ru.solvanor.beeline_wallet.entities.user

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(LimitTypeAdapter::class)
enum class LimitType{
    ON_PAYMENT_COUNT, ON_MAX_PAYMENT, ON_PAYMENTS, ON_CANCEL, ON_BALANCE, UNKNOWN;
}
