/*
 * Combines NotificatonsListener and NewsListener into one type with no members of its own.
 */
package ru.solvanor.beeline_wallet.listeners

interface NewsAndNotificationsListener : NotificatonsListener, NewsListener {
}
