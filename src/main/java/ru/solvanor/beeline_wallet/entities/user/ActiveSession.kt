/*
 * Serializable record of one session; only sessionId is required, and current defaults to false.
 */
package ru.solvanor.beeline_wallet.entities.user

import java.io.Serializable

class ActiveSession(val sessionId: Long, val deviceName: String?, val ip: String?,
					val source: String?, val version: String?, val current: Boolean = false): Serializable
