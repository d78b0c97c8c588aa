/*
 * Enumerates four registration states that a caller can switch on exhaustively.
 */
package ru.solvanor.beeline_wallet.fragments.registration

enum class RegStatus {
    NOT_IDENTIFIED,
    NOT_REGISTERED,
    WAITING_APPROVAL,
    OTHER
}
