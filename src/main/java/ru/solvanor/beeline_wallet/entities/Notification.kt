/*
 * Serializable notification record in which only read can change. The date, type, page and page id
 * may be null.
 */
package ru.solvanor.beeline_wallet.entities

import java.io.Serializable

data class Notification(val id: Long,
                   val title: String,
                   val notifyText: String,
                   var read: Boolean,
                   val notifyDate: String?,
                   val type: String?,
                   val page: String?,
                   val pageId: Int?) : Serializable
