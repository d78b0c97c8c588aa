/*
 * A serializable wrapper holding one integer reading, with no date attached.
 */
package ru.solvanor.beeline_wallet.entities.gazprom

import java.io.Serializable

class ServiceReadingsToSend(val reading: Int) : Serializable
