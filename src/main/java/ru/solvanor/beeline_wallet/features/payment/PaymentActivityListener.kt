/*
 * Declares an empty marker interface with no members.
 */
package ru.solvanor.beeline_wallet.features.payment

interface PaymentActivityListener
