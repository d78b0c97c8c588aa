package ru.solvanor.beeline_wallet.newsandnotifications

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.entities.ResponseModel

class NotificationsViewModelRepo(
    val api: WalletAPI,
    val disposables: CompositeDisposable
) {
    private val _notifications = MutableLiveData<List<Notification>>()
    val notifications:MutableLiveData<List<Notification>> = _notifications

    fun makeAsRead(ids: String) {
        // Success and failure are both ignored, so the local read flags are not updated after this
        // call.
        disposables.add(
            api.makeNotificationsRead(ids)
                .compose(ObserveOnMainThread())
                .subscribe({

                }, {

                })
        )
    }

    @SuppressLint("CheckResult")
    fun getNotifications() {
        disposables.add(
            api.getNotifications().compose(ObserveOnMainThread())
                .subscribe({
                    getNotifications(it)
                }, {
                    it.printStackTrace()
                    // An empty list ends the loading, as the tab's observer hides the progress.
                    _notifications.value = emptyList()
                })
        )
    }

    fun getNotifications(response: Response<ResponseModel<List<Notification>>>) {
        // Runs on the main thread because of ObserveOnMainThread; a null body throws inside the
        // success callback, and the throw reaches the error callback.
        _notifications.value = response.body()!!.data
    }
}
