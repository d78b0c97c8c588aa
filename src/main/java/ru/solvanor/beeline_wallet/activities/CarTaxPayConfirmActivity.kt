/*
 * String keys for intent extras that activities in this package use to pass payment data to each
 * other.
 */
package ru.solvanor.beeline_wallet.activities

val KEY_ACCOUNT_INFO = "account_info"
val KEY_BILL = "bill"
val KEY_TRANSPORT_DATA = "key_transport_data"
val KEY_INN = "key_inn"
val KEY_ADDRESS = "key_address"
val KEY_COMISSION_AMOUNT = "comission_amount"
val KEY_CONFIRMATION_TYPE = "key_confirmation_type"
val KEY_EMAIL = "email"
val KEY_SMS_CODE = "sms_code"
