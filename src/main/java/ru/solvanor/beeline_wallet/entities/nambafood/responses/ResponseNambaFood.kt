/*
 * Base response with a success flag and optional error text.
 */
package ru.solvanor.beeline_wallet.entities.nambafood.responses

import java.io.Serializable

open class ResponseNambaFood : Serializable {
    var errorMsg: String? = null
    var success: Boolean = false
}
