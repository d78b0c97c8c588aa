/*
 * Fetches main-page data (campaigns, notifications, and payment templates from two servers) and
 * passes successful results to a listener and a store. Each request is observed on the main
 * thread, and its subscription is collected in disposables so the owner can dispose of them
 * together. initAPI must run before loadCampaigns or before any template response arrives, because
 * both read the lateinit context.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage

import android.content.Context

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.Locality
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.entities.PaymentTemplate
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus

class NewMainPageAPI(val listener: NewMainPageAPIListener, val store: NewMainPageFragmentStore) {

    /**
     * Holds every subscription made here, so disposing it cancels pending requests and their
     * callbacks.
     */
    val disposables = CompositeDisposable()
    private lateinit var context: Context

    fun initAPI(context: Context) {
        this.context = context
    }

    fun loadCampaigns() {
        disposables.add(App.getWalletAPI(context)
                .campaigns()
                .compose(ObserveOnMainThread())
                .subscribeBy(
                        onNext = ::getCampaignsSuccess,
                        onError = ::getCampaignsError
                )
        )
    }

    /**
     * Failures are only logged, and neither the listener nor the store learns of them.
     */
    private fun getCampaignsError(e: Throwable) {
        e.printStackTrace()
    }

    private fun getCampaignsSuccess(response: Response<ResponseModel<List<Campaign>>>) {
        // A response is acted on only when the body is present, HTTP succeeded and the server
        // status is SUCCESS; anything else is dropped without notice.
        if (response.body() != null && response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                // The listener hears of the campaigns before the store records them.
                listener.onCampaignsLoaded(response.body()!!.data)
                store.campaignsLoaded(response.body()!!.data)
            }
        }
    }

    fun loadNotifications() {
        disposables.add(App.getUmaiAPI().notifications
                .compose(ObserveOnMainThread())
                .subscribeBy(
                        onNext = ::getNotificationsSuccess,
                        onError = ::getNotificationsError
                )
        )
    }

    private fun getNotificationsError(e: Throwable) {
        e.printStackTrace()
    }

    private fun getNotificationsSuccess(response: Response<ResponseModel<List<Notification>>>) {
        if (response.body() != null && response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                store.notificationsLoaded(response.body()!!.data)
            }
        }
    }

    fun loadPaymentTemplates() {
        // The two requests run independently, and each result is tagged with its server, so the
        // store may receive DOS before UMAI, or only one of them.
        disposables.add(App.getUmaiAPI()
                .allPaymentTemplates
                .compose(ObserveOnMainThread())
                .subscribe({ updateFavouritesSuccess(it, BalanceServer.UMAI) },
                        ::updateFavouritesError))

        disposables.add(App.getDosAPI()
                .allPaymentTemplates
                .compose(ObserveOnMainThread())
                .subscribe({ updateFavouritesSuccess(it, BalanceServer.DOS) },
                        ::updateFavouritesError))
    }

    private fun updateFavouritesError(e: Throwable) {
        e.printStackTrace()
    }

    private fun updateFavouritesSuccess(response: Response<ResponseModel<List<PaymentTemplate>>>, server: BalanceServer) {
        if (response.body() != null && response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                // Reads the lateinit context, which initAPI must have set by the time a response
                // arrives.
                store.onTemplatesUpdated(context, response.body()!!.data, server)
            }
        }
    }

    fun saveLocality(locality: Locality) {
        // Sends the locality id with a null first argument, and both callbacks do nothing.
        disposables.add(App.getUmaiAPI().saveSettings(null, locality.id)
                .compose(ObserveOnMainThread())
                .subscribe({

                }, {

                })
        )
    }
}
