/*
 * Lists pharmacies on the shared food-ordering list screen from NambaFoodActivity, with its filter
 * button hidden and a pharmacy background and search hint. loadData first renders any cached
 * pharmacy list filtered by the current keyword, or shows the progress dialog when there is none,
 * then requests fresh pharmacies. A successful response overwrites the cache and redraws the list.
 * Search filtering reads from that cache, so the cache has to be saved before the keyword redraw
 * runs. Tapping an item opens the pharmacy screen and passes on the incoming service.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import android.content.Intent
import android.view.View

import com.bumptech.glide.Glide

import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

import kg.balance.commons.logger.EventData

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodPharmacy
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodPharmacies
import ru.solvanor.beeline_wallet.utils.TextUtil

class NambaFoodPharmaciesActivity : NambaFoodActivity() {

    override fun initUI() {
        super.initUI()

        Glide.with(this).load(R.drawable.nambafood_bg_pharm).into(backgroundImage)

        findViewById<View>(R.id.activity_nambafood_filter_btn).visibility = View.GONE

        searchTextBox.setHint(R.string.search_pharmacies)
    }

    override fun onAdapterItemClick(item: NambaFoodObject) {
        startActivity(Intent(this, NambaFoodPharmacyActivity::class.java).apply {
            // The incoming intent must carry a Service under "service", and the extras bundle is
            // assumed present.
            putExtra("service", intent.extras!!["service"] as Service)
            // The pharmacy goes under the "nambafood_cafe" key, which
            // NambaFoodPharmacyActivity.initParams reads back as a NambaFoodPharmacy.
            putExtra("nambafood_cafe", item)
        })

        if (item is NambaFoodPharmacy) {
            // Only pharmacy items are logged, keyed by their name.
            App.logEvent("Namba_Food_Pharmacy_View", EventData("Name", item.name!!))
        }
    }

    override fun loadData() {
        // Show cached pharmacies right away while fresh ones are loading
        CacheHelper.loadPharmacies(this)?.run {
            displayObjectsByKeyword(getSearchKeyword())
        } ?: progressDialog.show()


        disposables += App.nambaFoodAPI
            .pharmacies()
            .compose(ObserveOnMainThread())
            .subscribeBy(
                onNext = ::onPharmaciesLoadSuccess,
                onError = ::onPharmaciesLoadError
            )
    }

    override fun loadFilteredObjects(keyword: String): List<NambaFoodObject> {
        val res: MutableList<NambaFoodObject> = mutableListOf()

        try {
            // An exception while reading or filtering the cache is swallowed by the empty catch,
            // and the result is then empty.
            CacheHelper.loadPharmacies(this).run {
                if (!keyword.isBlank()) {
                    // The match ignores case and trims the keyword, and it checks the name or the
                    // description. For example, " asp" matches a pharmacy named "Aspen".
                    res += MutableList(size) { this[it] }
                        .filter {
                            it.name?.contains(keyword.trim(), true) == true || it.description?.contains(keyword.trim(), true) == true
                        }
                } else res += this
            }
        } catch (t: Throwable) { }

        return res
    }

    override fun getObjectNoun(quantity: Int) = TextUtil.getQuantityString(this, R.string.pharmacy, R.string.pharmacies_few, R.string.pharmacies_many, quantity)

    private fun onPharmaciesLoadSuccess(res: Response<ResponseNambaFoodPharmacies>) {
        progressDialog.dismiss()

        // A failed HTTP status or an empty body only dismisses the dialog, so any cached list
        // stays on screen.
        if (res.isSuccessful && res.body() != null) {
            // loadFilteredObjects reads this cache, so it is saved before the keyword redraw
            // below.
            CacheHelper.savePharmacies(this, res.body()!!.pharmacies)

            pollSearchBox()
            displayObjectsByKeyword(getSearchKeyword())
            showObjects(res.body()!!.pharmacies)
        }
    }

    /**
     * An error only hides the progress dialog, and whatever the cache showed stays visible.
     */
    private fun onPharmaciesLoadError(t: Throwable) {
        progressDialog.dismiss()
        t.printStackTrace()
    }

}
