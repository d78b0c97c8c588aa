/*
 * Holds the intent extra key that carries a CommonAccount to the admin screen.
 */
package ru.solvanor.beeline_wallet.activities.fundraising

const val KEY_COMMON_ACCOUNT = "common_account"
