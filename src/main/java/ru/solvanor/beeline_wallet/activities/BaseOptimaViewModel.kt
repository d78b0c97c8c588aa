/*
 * Exposes LiveData for an account lookup: loadData raises the progress flag and asks the API for
 * info by uuid. A successful response with a body publishes that map to account_id, and any other
 * response publishes an empty map. A failed call only clears progress, so account_id keeps its
 * last value.
 */
package ru.solvanor.beeline_wallet.activities

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.api.QROptimaAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread

class BaseOptimaViewModel(val api: QROptimaAPI,
                          val disposables: CompositeDisposable) {

    private val _account_id = MutableLiveData<Map<String, Any>>()
    /**
     * Starts false, so observers show no spinner before loadData.
     */
    private val _progress = MutableLiveData<Boolean>(false)
    val account_id: LiveData<Map<String, Any>> = _account_id
    val progress: LiveData<Boolean> = _progress

    private fun onError(e: Throwable) {
        e.printStackTrace()
    }

    private fun updateFavouritesSuccess(response: Response<Map<String, Any>>) {
        // Progress is cleared before the result is posted, on every completed response.
        _progress.postValue(false)
        if (response.body() != null && response.isSuccessful) {
            response.body()?.let {
                _account_id.postValue(it)
            }
        } else {
            // An empty map lets observers tell a finished but unsuccessful call from no call yet.
            _account_id.postValue(mapOf())
        }
    }

    fun loadData(uuid: String) {
        _progress.postValue(true)
        // The subscription joins the shared CompositeDisposable, so whoever clears it also cancels
        // this request.
        disposables.add(
                api.getInfo(uuid)
                        .compose(ObserveOnMainThread())
                        .subscribe({updateFavouritesSuccess(it)},{e -> e.printStackTrace(); _progress.postValue(false)})
        )
    }

}
