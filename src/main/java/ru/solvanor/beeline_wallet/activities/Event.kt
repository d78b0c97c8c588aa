/*
 * Wraps the state of a QR request as a status plus either an optional QROptima result or an
 * optional Error. The companion factories fill in only the fields that fit each status.
 */
package ru.solvanor.beeline_wallet.activities

import ru.solvanor.beeline_wallet.entities.Error
import ru.solvanor.beeline_wallet.entities.optima.QROptima

data class Event(val status: Status, val data: QROptima?, val error: Error?) {
    companion object {

        /**
         * The data may still be null even on success.
         */
        fun success(data: QROptima?): Event {
            return Event(Status.SUCCESS, data, null)
        }

        fun error(error: Error?): Event {
            return Event(Status.ERROR, null, error)
        }

        /**
         * Loading carries neither data nor an error.
         */
        fun loading(): Event {
            return Event(Status.LOADING, null, null)
        }
    }
}
