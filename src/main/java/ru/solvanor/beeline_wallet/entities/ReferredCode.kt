package ru.solvanor.beeline_wallet.entities

/**
 * Single-value wrapper holding one referral code string.
 */
class ReferredCode(val referred_code: String)
