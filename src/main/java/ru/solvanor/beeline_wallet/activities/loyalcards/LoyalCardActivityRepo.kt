/*
 * Loads, adds and deletes loyalty cards through WalletAPI and reports every outcome by posting to
 * the MutableLiveData fields that callers observe, so no method returns a result directly. Each
 * request is added to the shared CompositeDisposable and observed through ObserveOnMainThread.
 * Card types are first taken from the CacheHelper copy and are replaced after a successful
 * loadLoyalCards, which also rewrites that cache. syncOldCards moves locally cached old-style
 * cards to the server, keeps the pending ones in oldCards and uses oldCardSyncInProgress to block
 * a second run.
 */
package ru.solvanor.beeline_wallet.activities.loyalcards

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.google.zxing.BarcodeFormat

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

import ru.solvanor.beeline_wallet.api.WalletAPI
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.LoyalCard
import ru.solvanor.beeline_wallet.entities.LoyalCard2
import ru.solvanor.beeline_wallet.entities.LoyalCardDetails
import ru.solvanor.beeline_wallet.entities.ServerStatus

class LoyalCardActivityRepo(
    val app: Application,
    val disposables: CompositeDisposable,
    val api: WalletAPI
) {

    /**
     * Holds only cards that can be displayed: each has non-null card data, a format ZXing
     * recognises and an image URL, as filtered in loadLoyalCards.
     */
    val loyalCards =        MutableLiveData<List<LoyalCard2>>()
    val addLoyalCardResult =    MutableLiveData<Boolean>()
    val deleteLoyalCardResult = MutableLiveData<Boolean>()

    val loyalCardTypes =    MutableLiveData<List<LoyalCard2>>()
    val oldCardSyncResult = MutableLiveData<Boolean>()

    val oldCardSyncProgress = MutableLiveData<Boolean>()
    /**
     * Cards still waiting to be moved to the server; a card leaves this list once its request
     * succeeds or fails, or when no type matches it, and the sync ends when the list becomes
     * empty.
     */
    private val oldCards = arrayListOf<LoyalCard>()


    init {
        // Types are available from the cache before the network answers, with one entry per id,
        // matching what loadLoyalCards posts later.
        loyalCardTypes.postValue(CacheHelper.loadNewLoyalCards(app)
            .distinctBy { it.id }
        )
    }


    /**
     * True only when the uppercased name equals a BarcodeFormat constant, so "qr_code" becomes
     * "QR_CODE" and passes; a null format throws on !!, an unknown name throws from valueOf, and
     * both cases give false.
     */
    private fun hasCorrectFormat(format: String?) = try {
        BarcodeFormat.valueOf(format!!.uppercase(Locale.ROOT))
        true
    } catch (ignored: Exception) {
        false
    }


    /**
     * Posts true only for an HTTP success whose body status is ServerStatus.SUCCESS; any other
     * response, and any stream error, posts false.
     */
    fun addLoyalCard(typeId: Long, data: String, format: String) {
        disposables.add(
            api.addLoyaltyCard(LoyalCardDetails(typeId, data, format))
                .compose(ObserveOnMainThread())
                .subscribe( // success
                    { if (it.isSuccessful && it.body() != null && it.body()!!.status == ServerStatus.SUCCESS) addLoyalCardResult.postValue(true)
                        else addLoyalCardResult.postValue(false)
                    },
                    // error
                    { addLoyalCardResult.postValue(false) }
                )
        )
    }


    /**
     * Follows the same outcome rule as addLoyalCard, reported through deleteLoyalCardResult.
     */
    fun deleteLoyalCard(cardId: Long) {
        disposables.add(
            api.deleteLoyaltyCard(cardId)
                .compose(ObserveOnMainThread())
                .subscribe( // success
                    { if (it.isSuccessful && it.body() != null && it.body()!!.status == ServerStatus.SUCCESS) deleteLoyalCardResult.postValue(true)
                        else deleteLoyalCardResult.postValue(false)
                    },
                    // error
                    { deleteLoyalCardResult.postValue(false) }
                )
        )
    }


    /**
     * Blocks a second syncOldCards run while responses from the first are still pending.
     */
    var oldCardSyncInProgress = false

    /**
     * Each old card is matched to the type whose oldType equals its type and is added again under
     * that type's id, with all requests running at once. True is posted when the last pending card
     * is settled, even if every request failed, and the old cache is emptied either way so those
     * cards are not tried again. For example, with three cached cards and two matching types, the
     * unmatched card is dropped in the loop and the second response to arrive completes the sync.
     */
    fun syncOldCards(cardTypes: List<LoyalCard2>) {
        if (!oldCardSyncInProgress) {
            oldCardSyncInProgress = true
            oldCards.addAll(CacheHelper.loadLoyalCards(app))

            // When there is nothing cached or no type to map cards to, the flag is reset and
            // nothing is posted.
            if (oldCards.isEmpty() || cardTypes.isEmpty()) oldCardSyncInProgress = false
            else {
                oldCardSyncProgress.postValue(true)

                // iterate over a copy: cards without a matching type are removed synchronously
                for (old in oldCards.toList()) {
                    if (cardTypes.any { it.oldType == old.type }) {
                        disposables.add(
                            api.addLoyaltyCard(LoyalCardDetails(
                                cardTypes.first { it.oldType == old.type }.id, old.barcode, old.format
                            )).compose(ObserveOnMainThread())
                            .subscribe( // success
                                {
                                    // Success and failure are handled the same way: whichever
                                    // removal empties the list saves an empty old-card cache, ends
                                    // the progress state and posts the result.
                                    oldCards.remove(old)
                                    if (oldCards.isEmpty()) {
                                        CacheHelper.saveLoyalCards(app, emptyList())
                                        oldCardSyncProgress.postValue(false)
                                        oldCardSyncResult.postValue(true)
                                        oldCardSyncInProgress = false
                                    }
                                },
                                // error
                                {
                                    oldCards.remove(old)
                                    if (oldCards.isEmpty()) {
                                        CacheHelper.saveLoyalCards(app, emptyList())
                                        oldCardSyncProgress.postValue(false)
                                        oldCardSyncResult.postValue(true)
                                        oldCardSyncInProgress = false
                                    }
                                }
                            )
                        )
                    }
                    // отмечаем как неуcпешный перенос, чтоб больше не пытаться
                    else {
                        // If no card has a matching type, the last removal here finishes the sync
                        // synchronously, before any request has been sent.
                        oldCards.remove(old)
                        if (oldCards.isEmpty()) {
                            CacheHelper.saveLoyalCards(app, emptyList())
                            oldCardSyncProgress.postValue(false)
                            oldCardSyncResult.postValue(true)
                            oldCardSyncInProgress = false
                        }
                    }
                }
            }
        }
    }


    fun loadLoyalCards() {
        disposables.add(
            api.getLoyaltyCards()
                .compose(ObserveOnMainThread())
                .subscribe( // success
                    { if (it.isSuccessful && it.body() != null && it.body()!!.status == ServerStatus.SUCCESS) {

                        // A card with format "ean_13" and an image URL is kept; one with a null
                        // format or no image URL is dropped.
                        loyalCards.postValue(it.body()!!.data
                            .filter { card -> card.card != null && hasCorrectFormat(card.card?.format) && card.cardImageUrl != null }
                        )

                        // Types come from the full response, one per id, so this list also
                        // includes entries the filter above rejected.
                        loyalCardTypes.postValue(it.body()!!.data.distinctBy { card -> card.id })


                        CacheHelper.saveNewLoyalCards(app, it.body()!!.data)
                        // сохраняем все подключенные карты, включая такие, которые не смогли вывести в UI

                    }},
                    // error
                    {
                        // If the request fails, the cached list is shown without the cards that
                        // have no card data; format and image URL are not checked here.
                        loyalCards.postValue(CacheHelper.loadNewLoyalCards(app).filter { it.card != null })
                    }
                )
        )
    }

}
