/*
 * Intent extra keys for passing the selection mode and returning the chosen numbers.
 */
@file:JvmName("SelectContactActivityKt")

package ru.solvanor.beeline_wallet.activities

const val KEY_MULTIPLE_SELECTION = "multiple_contacts"
const val KEY_CONTACT_NUMBERS = "selected_contact_numbers"
const val KEY_CONTACT_NUMBER = "selected_contact_number"
