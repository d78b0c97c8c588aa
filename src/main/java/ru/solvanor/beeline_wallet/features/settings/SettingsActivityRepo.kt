/*
 * Loads the data a settings screen shows and exposes each piece as LiveData. User info, the
 * locality list with the chosen locality, and the theme come from CacheHelper, while offers and
 * the PDF application come from network calls whose subscriptions go into the shared disposables.
 * Loading starts in the constructor, so observers only need to subscribe. The offers request and
 * locality saves are wrapped with onCallStart and onCallEnd, which keep activeCalls at the number
 * of those requests in flight; the PDF request is not counted.
 */
package ru.solvanor.beeline_wallet.features.settings

import android.content.Context

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.DoOnStartAndFinish
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.api.rxexts.SuccessOrNull
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Locality
import ru.solvanor.beeline_wallet.entities.Offer
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.user.UserInfo

class SettingsActivityRepo(val disposables: CompositeDisposable, context: Context) {

    val darkThemeEnabled = MutableLiveData<Boolean>()
    val offers = MutableLiveData<List<Offer>>()
    val locality = MutableLiveData<Pair<List<Locality>, Locality?>>()
    /**
     * Starts at 0, so observers see no pending requests before any counted call begins.
     */
    val activeCalls = MutableLiveData(0)
    val userInfoSetting = MutableLiveData<UserInfo>()
    val pdfApplication = MutableLiveData<String?>()

    private var calls = 0

    /**
     * DoOnStartAndFinish runs this when a counted request starts. For example, offers plus one
     * locality save in flight publish 2.
     */
    private val onCallStart = {
        calls += 1
        activeCalls.postValue(calls)
    }

    private val onCallEnd = {
        calls -= 1
        activeCalls.postValue(calls)
    }

    // Runs after the call counters above are set, since the loaders use them
    init {
        loadUserInfo(context)
        loadOffers()
        loadPdfApplication()
        loadLocality(context)
        loadTheme(context)
    }

    private fun loadLocality(context: Context) {
        val localities = CacheHelper.getLocalities(context)
        val userLocality = CacheHelper.getUserLocality(context)
        locality.postValue(localities to userLocality)
    }

    /**
     * Errors are swallowed, so a failed request leaves offers unset.
     */
    private fun loadOffers() {
        disposables.add(
            App.getSecondAPI().allOffers
                .compose(ObserveOnMainThread())
                .compose(DoOnStartAndFinish(onCallStart, onCallEnd))
                .subscribe(
                    this::onOffersLoaded,
                    {}
                )
        )
    }

    private fun loadPdfApplication() {
        disposables.add(
            App.getUmaiAPI().pdfApplication
                .compose(ObserveOnMainThread())
                .compose(SuccessOrNull())
                .subscribe(
                    { pdfApplication.postValue(it) },
                    { pdfApplication.postValue(null) },
                )
        )
    }


    private fun loadTheme(context: Context) {
        // This is true only when the saved value equals "theme:night"; any other saved value gives
        // false.
        darkThemeEnabled.postValue(CacheHelper.getSavedTheme(context) == "theme:night")
    }


    private fun loadUserInfo(context: Context) {
        userInfoSetting.postValue(
            CacheHelper.getUserInfo(context, CacheHelper.getActivePaymentMethod(context).type.server)
        )
    }

    /**
     * A failed response or a null body leaves offers untouched instead of posting an empty list.
     */
    private fun onOffersLoaded(response: Response<ResponseModel<List<Offer>>>) {
        if (response.isSuccessful && response.body() != null) {
            offers.postValue(response.body()!!.data)
        }
    }

    /**
     * The cache is written before the request and kept whatever the server answers, because both
     * the result and the error are ignored; the request counts toward activeCalls.
     */
    fun updateLocality(context: Context, locality: Locality) {
        CacheHelper.setUserLocality(context, locality)
        disposables.add(
            App.getUmaiAPI().saveSettings(null, locality.id)
                .compose(ObserveOnMainThread())
                .compose(DoOnStartAndFinish(onCallStart, onCallEnd))
                .subscribe({}, {})
        )
    }
}
