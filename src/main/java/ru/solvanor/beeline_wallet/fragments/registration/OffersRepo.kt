/*
 * Fetches new offers and accepts selected ones through WalletAPI, passing each result to callbacks
 * supplied by the caller. Each request is composed with ObserveOnMainThread. Its subscription is
 * added to the shared CompositeDisposable, so disposing that container cancels any call still in
 * flight. Both methods call onError on a stream error, a non-2xx response or a server status other
 * than SUCCESS.
 */
package ru.solvanor.beeline_wallet.fragments.registration

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Response
import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.Offer
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus

class OffersRepo(val api: WalletAPI, val disposables: CompositeDisposable, val context: Context) {


    fun checkNewOffers(onGet: (List<Offer>) -> Unit, onError: () -> Unit) {
        disposables.add(api.getNewOffers()
                .compose(ObserveOnMainThread())
                .subscribe({
                    onGetNewOffersSuccess(it, onGet, onError)
                }, {
                    // The stream error is only printed, and onError receives no details about it.
                    it.printStackTrace()
                    onError()
                }))
    }

    private fun onGetNewOffersSuccess(response: Response<ResponseModel<List<Offer>>>,
                                      onGet: (List<Offer>) -> Unit, onError: () -> Unit) {
        // A missing body counts as a failure, so the later non-null assertion on body cannot
        // throw.
        if (!response.isSuccessful || response.body() == null) {
            onError();return
        }
        if (response.body()?.status != ServerStatus.SUCCESS) {
            onError();return
        }
        onGet(response.body()!!.data)
    }

    fun acceptOffers(offers: List<Offer>, onSuccess: () -> Unit, onError: () -> Unit) {
        // Only the offer ids are sent, in the same order as the list.
        disposables.add(api.acceptOffers(offers.map { it.id })
                .compose(ObserveOnMainThread())
                .subscribe({
                    // A completed response counts as success only when it is 2xx and the
                    // server status is SUCCESS.
                    if (it.isSuccessful && it.body()?.status == ServerStatus.SUCCESS) {
                        onSuccess()
                    } else {
                        onError()
                    }
                }, {
                    it.printStackTrace()
                    onError()
                }))
    }


}
