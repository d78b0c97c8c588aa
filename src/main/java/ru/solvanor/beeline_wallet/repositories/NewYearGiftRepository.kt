/*
 * Loads the gifts for a phone number through the app-wide New Year gifts API into myGifts. A
 * missing body, missing data or any error each becomes an empty list, so observers cannot tell a
 * failure from having no gifts.
 */
package ru.solvanor.beeline_wallet.repositories

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.new_year_event.NewYearGift

class NewYearGiftRepository {

    val myGifts = MutableLiveData<List<NewYearGift>>()

    fun fetchMyGifts(disposables: CompositeDisposable, phone: String) {
        disposables.add(App.getNewYearGiftsAPI().getNewYearGifts(phone)
                .compose(ObserveOnMainThread())
                .subscribe({
                    myGifts.postValue(it.body()?.data ?: listOf())
                }, {
                    myGifts.postValue(listOf())
                })
        )
    }

}
