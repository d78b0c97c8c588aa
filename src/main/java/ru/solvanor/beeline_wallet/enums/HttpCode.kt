/*
 * Holds HTTP status codes that can be read anywhere but set only inside this object.
 */
package ru.solvanor.beeline_wallet.enums

object HttpCode {
    var Unathorized = 401
        private set
    var BadRequest = 400
        private set
    var NotFound = 404
        private set
    var Ok = 200
        private set
}
