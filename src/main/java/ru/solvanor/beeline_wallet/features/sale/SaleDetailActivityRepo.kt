/*
 * Runs the rating and sale-list API calls and publishes their results through LiveData that
 * SaleDetailActivity observes. Every subscription is added to the disposables passed in by the
 * activity. Results are delivered with postValue, so each observer receives the latest posted
 * value.
 */
package ru.solvanor.beeline_wallet.features.sale

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.api.rxexts.SuccessListOrEmpty
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.sale.RatingBody
import ru.solvanor.beeline_wallet.entities.sale.Sale

class SaleDetailActivityRepo(val disposables: CompositeDisposable) {

    val addRatingToSaleData = MutableLiveData<ResponseModel<String>>()
    val errorData = MutableLiveData<Boolean>()
    val sales = MutableLiveData<List<Sale>>()

    private fun onAddRatingToSaleSuccess(response: Response<ResponseModel<String>>) {
        // A response with a non-2xx status arrives here rather than in the error callback, so it
        // is routed to errorData just as a thrown error is.
        if (response.isSuccessful) {
            addRatingToSaleData.postValue(response.body())
        } else {
            errorData.postValue(true)
        }
    }

    private fun onAddRatingToSaleError(error: Throwable) {
        errorData.postValue(true)
    }

    fun addRatingToSale(id: Int, ratingBody: RatingBody) {
        disposables.add(App.getUmaiAPI().addRatingToSale(id, ratingBody)
            .compose(ObserveOnMainThread())
            .subscribe(::onAddRatingToSaleSuccess, ::onAddRatingToSaleError))
    }

    fun loadSales() {
        disposables.add(App.getUmaiAPI().getSales()
            .compose(ObserveOnMainThread())
            .compose(SuccessListOrEmpty())
            .subscribe({
                sales.postValue(it)
            }, { e: Throwable ->
                e.printStackTrace()
                // A failed load posts an empty list instead of an error, so the activity still
                // builds the recycler, just with no cards.
                sales.postValue(emptyList())
            }))
    }



}
