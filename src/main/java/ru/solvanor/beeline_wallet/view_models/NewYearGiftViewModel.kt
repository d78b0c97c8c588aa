/*
 * Loads the gifts for a phone number through NewYearGiftRepository and exposes them as
 * myGiftsLiveData. The repository adds its subscriptions to a CompositeDisposable that is cleared
 * when the view model is cleared.
 */
package ru.solvanor.beeline_wallet.view_models

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.new_year_event.NewYearGift
import ru.solvanor.beeline_wallet.repositories.NewYearGiftRepository

class NewYearGiftViewModel(app: Application) : AndroidViewModel(app) {

    private val disposables = CompositeDisposable()

    private val repository = NewYearGiftRepository()
    val myGiftsLiveData: LiveData<List<NewYearGift>> = repository.myGifts

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Each call adds another subscription to disposables. Results arrive through myGiftsLiveData,
     * not as a return value.
     */
    fun fetchMyGifts(phone: String) {
        repository.fetchMyGifts(disposables, phone)
    }

}
