/*
 * Lists the shops with a search box that filters them by name or description. loadData shows the
 * cached list at once when one exists, otherwise a progress dialog, then always fetches the list
 * from the server. A successful reply is cached and shown. Tapping a shop opens
 * NambaFoodShopActivity with that shop and the incoming service extra.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import android.content.Intent
import com.bumptech.glide.Glide
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodShop
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodShops
import ru.solvanor.beeline_wallet.utils.TextUtil
import retrofit2.Response

class NambaFoodShopsActivity : NambaFoodActivity() {

    /**
     * On failure only the dialog is closed, so a cached list already shown remains.
     */
    private fun onPharmaciesLoadError(t: Throwable) {
        progressDialog.dismiss()
        t.printStackTrace()
    }

    private fun onPharmaciesLoadSuccess(response: Response<ResponseNambaFoodShops>) {
        progressDialog.dismiss()
        val data = response.body()
        if (response.isSuccessful && data != null) {
            // The new list is cached before it is shown, so later searches through
            // loadFilteredObjects read it.
            CacheHelper.saveShops(this, data.shops)
            pollSearchBox()
            displayObjectsByKeyword(getSearchKeyword())
            showObjects(data.shops)
        }
    }

    override fun initUI() {
        super.initUI()
        Glide.with(this)
            .load(R.drawable.nambafood_bg_shops)
            .into(backgroundImage)
        searchTextBox.setHint(R.string.search_shops)
    }

    /**
     * Matches the trimmed keyword case-insensitively against name or description, and a blank
     * keyword returns every cached shop. For the keyword " pizza ", a shop named "Pizza House"
     * matches. Any exception yields an empty result, since addAll is the only step that fills it.
     */
    override fun loadFilteredObjects(keyword: String): List<NambaFoodObject> {
        val result = arrayListOf<NambaFoodObject>()
        try {
            val objects = CacheHelper.loadShops(this)
            if (keyword.isNotBlank()) {
                val trimmedKeyword = keyword.trim()
                result.addAll(objects.filter {
                    it.name?.contains(trimmedKeyword, true) == true
                            || it.description?.contains(trimmedKeyword, true) == true
                })
            } else {
                result.addAll(objects)
            }
        } catch (e: Throwable) {
        }
        return result
    }

    override fun getObjectNoun(count: Int): String {
        // Picks the singular, few or many form of the noun for count.
        return TextUtil.getQuantityString(this, R.string.shop, R.string.shops_few, R.string.shops_many, count)
    }

    override fun loadData() {
        if (CacheHelper.loadShops(this) != null) {
            displayObjectsByKeyword(getSearchKeyword())
        } else {
            progressDialog.show()
        }
        disposables.add(
            App.nambaFoodAPI.shops()
                .compose(ObserveOnMainThread())
                .subscribeBy(
                    onError = ::onPharmaciesLoadError,
                    onNext = ::onPharmaciesLoadSuccess
                )
        )
    }

    override fun onAdapterItemClick(item: NambaFoodObject) {
        val intent = Intent(this, NambaFoodShopActivity::class.java)
        // The incoming intent must carry a Service under "service". It is passed on, and the
        // tapped item goes under nambafood_cafe, the key NambaFoodShopActivity reads.
        val service = this.intent.extras!!.get("service") as Service
        intent.putExtra("service", service)
        intent.putExtra("nambafood_cafe", item)
        startActivity(intent)
        // Only NambaFoodShop items are logged, by name.
        if (item is NambaFoodShop)
            App.logEvent("Namba_Food_Shop_View", EventData("Name", item.name!!))
    }

}
