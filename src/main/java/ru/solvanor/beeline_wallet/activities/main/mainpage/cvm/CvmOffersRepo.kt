/*
 * Loads promotional offers from the Umai API into LiveData and sends accept requests for them,
 * adding every subscription to the caller's CompositeDisposable so they can be disposed together.
 * Construction starts the requests at once: first the cashback ID list, only when
 * RemoteConfigs.beelineCashbackEnabled is true, then the offer list. Replies pass through
 * ObserveOnMainThread and are published with postValue. Only a successful HTTP response whose body
 * status is ServerStatus.SUCCESS updates cvmOffers or cvmOffersForCashBack, while each accept
 * posts a MyResult carrying its offer whether it succeeds or fails.
 */
package ru.solvanor.beeline_wallet.activities.main.mainpage.cvm

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.bazinga.MyResult
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer

class CvmOffersRepo(val disposables: CompositeDisposable) {

    val cvmOffers = MutableLiveData<List<CvmOffer>>()
    /**
     * Filled by loadOffersForCashBack with the IDs the server returns.
     */
    val cvmOffersForCashBack = MutableLiveData<List<Int>>()
    val cvmOfferAcceptResult = MutableLiveData<MyResult<CvmOffer>>()

    /**
     * Offer attached to the next accept result, rewritten in each accept callback before it is
     * read.
     */
    private var selectedOffer: CvmOffer? = null

    /**
     * Both requests run during construction, so disposables must be usable when the repo is
     * created.
     */
    init {
        if (RemoteConfigs.beelineCashbackEnabled) {
            loadOffersForCashBack()
        }
        loadOffers()
    }

    /**
     * The error lambda is empty, so a failed request posts nothing and cvmOffers keeps whatever
     * value it had.
     */
    private fun loadOffers() {
        disposables.add(
            App.getUmaiAPI().cvmOffers
                .compose(ObserveOnMainThread())
                .subscribe(::onSuccess) {
                }
        )
    }

    private fun onAcceptError(e: Throwable) {
        cvmOfferAcceptResult.postValue(MyResult(false, selectedOffer))
    }

    private fun onSuccess(response: Response<ResponseModel<List<CvmOffer>>>) {
        if (response.isSuccessful) {
            if (response.body()?.status == ServerStatus.SUCCESS) {
                cvmOffers.postValue(response.body()!!.data)
            }
        }
    }

    /**
     * Example: HTTP 200 with status SUCCESS posts MyResult(true, offer), while HTTP 500, or 200
     * with any other status, falls through to MyResult(false, offer).
     */
    private fun onSuccessAccept(response: Response<ResponseModel<CvmOffer>>) {
        if (response.isSuccessful) {
            if (response.body()?.status == ServerStatus.SUCCESS) {
                cvmOfferAcceptResult.postValue(MyResult(true, selectedOffer))
                return
            }
        }

        cvmOfferAcceptResult.postValue(MyResult(false, selectedOffer))
    }

    private fun onSuccessLoadIds(response: Response<ResponseModel<List<Int>>>) {
        if (response.isSuccessful) {
            if (response.body()!!.status == ServerStatus.SUCCESS) {
                cvmOffersForCashBack.postValue(response.body()!!.data)
            }
        }
    }

    /**
     * selectedOffer is set again to this call's offer when its reply arrives, so overlapping
     * accepts each report their own offer.
     */
    fun acceptOffer(offer: CvmOffer) {
        selectedOffer = offer
        disposables.add(
            App.getUmaiAPI().acceptCvmOffer(offer.offerId)
                .compose(ObserveOnMainThread())
                .subscribe({ selectedOffer = offer; onSuccessAccept(it) }, { selectedOffer = offer; onAcceptError(it) })
        )
    }

    /**
     * Метод для загрузки айдишек кешбек предложений
     */
    fun loadOffersForCashBack() {
        // Errors are only printed, so cvmOffersForCashBack keeps its previous value.
        disposables.add(
            App.getUmaiAPI().listOfIds
                .compose(ObserveOnMainThread())
                .subscribe(this::onSuccessLoadIds, Throwable::printStackTrace)
        )
    }

}
