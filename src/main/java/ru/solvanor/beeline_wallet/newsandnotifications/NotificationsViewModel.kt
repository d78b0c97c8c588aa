/*
 * Holds the notification list for the screen and starts loading it once, when the view model is
 * created. The repo shares this view model's CompositeDisposable, so onCleared cancels both the
 * load and any pending mark-as-read request.
 */
package ru.solvanor.beeline_wallet.newsandnotifications

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.Notification

class NotificationsViewModel(app: Application) : AndroidViewModel(app) {

    private val disposables = CompositeDisposable()
    val repo = NotificationsViewModelRepo(App.getWalletAPI(app), disposables)
    val notificationList = MutableLiveData<List<Notification>>()
    val notifications: MutableLiveData<List<Notification>>

    init {
        repo.getNotifications()
        notifications = repo.notifications
    }

    fun makeAllRead(notificationsList: List<Notification>) {
        // Ids 3, 7 and 12 become "3,7,12".
        val ids = notificationsList.map { it.id }.joinToString(",")
        repo.makeAsRead(ids)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
