/*
 * Fetches account limits from the wallet API and publishes them through a LiveData that the
 * fragment observes and renders.
 */
package ru.solvanor.beeline_wallet.activities.main.morepage

import android.content.Context
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.api.rxexts.SuccessListOrEmpty
import ru.solvanor.beeline_wallet.entities.user.AccountLimit

class MorePageRepo(val context: Context, val disposables: CompositeDisposable) {
    /**
     * Stays empty until the first successful load, and later loads replace the whole list.
     */
    val limits = MutableLiveData<List<AccountLimit>>()

    fun loadUserLimits() {
        // Each call adds a new subscription to the caller's CompositeDisposable, so disposing it
        // cancels loads still in flight.
        disposables.add(
                App.getWalletAPI(context).limits
                        .compose(ObserveOnMainThread())
                        .compose(SuccessListOrEmpty())
                        .subscribe({
                            // postValue delivers the list on the main thread. On error, limits
                            // keeps its previous value.
                            limits.postValue(it)
                        }, {
                            it.printStackTrace()
                        })
        )
    }
}
