/*
 * Wraps three network calls for sales and favorites and exposes their outcomes through LiveData
 * fields that a screen observes. Each public method subscribes to an API call, adds that
 * subscription to the CompositeDisposable supplied by the caller and routes the result to a
 * success or error handler. Adding and deleting a favorite share one errorData flag, which is set
 * to true on a non-2xx response or a thrown error, so an observer cannot tell which call failed.
 * Clearing the owner's disposables cancels any call still in flight.
 */
package ru.solvanor.beeline_wallet.features.sale

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.api.rxexts.SuccessListOrEmpty
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.sale.Sale

class SaleFragmentRepo(val disposables: CompositeDisposable) {

    val sales = MutableLiveData<List<Sale>>()
    val addSaleToFavoriteData = MutableLiveData<ResponseModel<String>>()
    val deleteSaleFromFavoriteData = MutableLiveData<ResponseModel<String>>()

    /**
     * Only ever posted as true here; nothing in this class resets it to false.
     */
    val errorData = MutableLiveData<Boolean>()


    private fun onAddFavoriteSuccess(response: Response<ResponseModel<String>>) {

        // isSuccessful means HTTP 200–299; a successful response can still carry a null body,
        // which is then posted as null.
        if(response.isSuccessful){
            addSaleToFavoriteData.postValue(response.body())
        } else {
            errorData.postValue(true)
        }
    }

    private fun onAddFavoriteError(e: Throwable) {
        errorData.postValue(true)
    }


    private fun onDeleteFavoriteSuccess(response: Response<ResponseModel<String>>) {

        if(response.isSuccessful){
            deleteSaleFromFavoriteData.postValue(response.body())
        } else {
            errorData.postValue(true)
        }
    }

    private fun onDeleteFavoriteError(e: Throwable) {
        errorData.postValue(true)
    }

    fun addSaleToFavorite(id: Int) {
        disposables.add(
            App
                .getUmaiAPI()
                .addSaleToFavorite(id)
                .compose(ObserveOnMainThread())
                .subscribe(
                    ::onAddFavoriteSuccess,
                    ::onAddFavoriteError
                )
        )
    }

    fun deleteSaleFromFavorite(id: Int) {
        disposables.add(
            App
                .getUmaiAPI()
                .deleteSaleFromFavorite(id)
                .compose(ObserveOnMainThread())
                .subscribe(
                    ::onDeleteFavoriteSuccess,
                    ::onDeleteFavoriteError
                )
        )
    }

    fun loadSales() {
        disposables.add(
            App.getUmaiAPI()
                .getSales()
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .subscribe({
                    sales.postValue(it)
                }, {
                    it.printStackTrace()
                    // On failure observers get an empty list, the same state as a server that
                    // returns no sales.
                    sales.postValue(emptyList())
                }))

    }
}
