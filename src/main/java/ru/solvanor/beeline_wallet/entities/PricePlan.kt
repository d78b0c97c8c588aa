package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

/**
 * Serializable price plan identified by id and msisdn, with optional subscription type.
 */
class PricePlan(val id: String, val msisdn: String, val subscriptionType: SubscribeType? = null) : Serializable
