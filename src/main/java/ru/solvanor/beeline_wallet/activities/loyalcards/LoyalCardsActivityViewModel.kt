/*
 * Keeps the loyalty-card screen's state across configuration changes by handing all work to a
 * LoyalCardActivityRepo and exposing the repo's own LiveData objects, so values the repo posts
 * reach the activity's observers directly. The repo is built in init from the application, the API
 * object from App and a shared CompositeDisposable. Clearing the view model clears that container.
 */
package ru.solvanor.beeline_wallet.activities.loyalcards

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.entities.LoyalCard2

class LoyalCardsActivityViewModel(app: Application) : AndroidViewModel(app) {


    val loyalCards: MutableLiveData<List<LoyalCard2>>


    val addLoyalCardResult: MutableLiveData<Boolean>


    val deleteLoyalCardResult: MutableLiveData<Boolean>


    val loyalCardTypes: MutableLiveData<List<LoyalCard2>>


    val oldCardSyncResult: MutableLiveData<Boolean>


    val oldCardsSyncProgress: MutableLiveData<Boolean>


    fun addLoyalCard(typeId: Long, data: String, format: String) = repo.addLoyalCard(typeId, data, format)


    fun deleteLoyalCard(cardId: Long) = repo.deleteLoyalCard(cardId)


    override fun onCleared() {
        super.onCleared()
        // Disposes the subscriptions held in the container shared with the repo when the screen's
        // owner is finished.
        disposables.clear()
    }


    fun syncOldCards(cardTypes: List<LoyalCard2>) = repo.syncOldCards(cardTypes)


    fun loadLoyalCards() = repo.loadLoyalCards()


    val repo: LoyalCardActivityRepo


    /**
     * Must stay above init: Kotlin runs initializers in textual order, so this container exists
     * before init passes it to the repo.
     */
    val disposables = CompositeDisposable()


    init {

        val api = App.getUmaiAPI()


        // Created first because every property assigned below reads from it.
        repo = LoyalCardActivityRepo(app, disposables, api)


        loyalCards = repo.loyalCards


        addLoyalCardResult = repo.addLoyalCardResult


        deleteLoyalCardResult = repo.deleteLoyalCardResult


        loyalCardTypes = repo.loyalCardTypes


        oldCardSyncResult = repo.oldCardSyncResult


        oldCardsSyncProgress = repo.oldCardSyncProgress

    }

}
