package ru.solvanor.beeline_wallet.newsandnotifications

import ru.solvanor.beeline_wallet.entities.Notification

interface NewsAndnotificationsListener {
    fun onNotificationClick(item: Notification)
}
