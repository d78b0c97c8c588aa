/*
 * Keeps the notifications that came in the intent extras and publishes them through LiveData. It
 * can tell the API that they are all read, and it can publish an empty list.
 */
package ru.solvanor.beeline_wallet.features.notifications

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.Notification

class NotificationsRepo(
    intent: Intent,
    val disposables: CompositeDisposable,
    val api: WalletAPI
) {

    private val _notifications: ArrayList<Notification> = ArrayList()
    val notifications = MutableLiveData<List<Notification>>()

    init {
        // Throws if the intent has no extras or if "Notifications" is not an ArrayList.
        _notifications.addAll(intent.extras!!["Notifications"] as ArrayList<Notification>)
        notifications.postValue(_notifications)
    }

    fun makeAllRead() {
        // Ids are joined with commas, so ids 3 and 7 become "3,7".
        val ids = _notifications.map { it.id }.joinToString(",")
        disposables.add(api.makeNotificationsRead(ids)
            .compose(ObserveOnMainThread())
            .subscribe({}, {}))
    }

    fun removeAll() {
        // Only the published value is emptied, and _notifications keeps its items.
        notifications.postValue(emptyList())
    }

}
