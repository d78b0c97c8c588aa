/*
 * Shows one pharmacy's cures inside the NambaFoodInnerActivity screen, with paged loading, search
 * and cart updates. The pharmacy comes from the intent in initParams, which must run before initUI
 * builds the adapter around it. loadItems resets the paging state and shows cached first-page
 * cures when no search keyword is set, or the progress dialog otherwise. It then calls
 * onReachedBottom to fetch page 1. Each page asks for limit cures, and a success appends them to
 * the list that backs the adapter. A page shorter than limit sets loadFinished, after which
 * bottom-reached events only dismiss the dialog, and loadingInProgress blocks overlapping
 * requests.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import android.view.View

import com.bumptech.glide.Glide

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

import kg.balance.commons.logger.EventData

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.NambaFoodItemsAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.NambaFoodItemInfoDialog
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCure
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodPharmacy
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodCures
import ru.solvanor.beeline_wallet.extensions.els
import ru.solvanor.beeline_wallet.extensions.iff
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.listeners.OnAdapterBottomReachedListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

class NambaFoodPharmacyActivity : NambaFoodInnerActivity(), OnAdapterItemClickListener<NambaFoodCure>, OnAdapterBottomReachedListener {

    /**
     * This is the page size, and a page with fewer items than this marks the end of the list.
     */
    private val limit = 40
    private val searchEnabled = true

    private lateinit var pharmacy:      NambaFoodPharmacy
    private lateinit var itemsAdapter:  NambaFoodItemsAdapter<NambaFoodCure>

    private var page = 1
    private var loadingInProgress = false
    /**
     * Set once a short page arrives, and cleared only by loadItems.
     */
    private var loadFinished = false
    /**
     * Holds the latest cures request so that loadItems can cancel a stale one before restarting at
     * page 1.
     */
    private var curesRequest: Disposable? = null
    /**
     * Holds the cures gathered across pages, and the adapter is pointed at this same list.
     */
    private var cures: MutableList<NambaFoodCure> = mutableListOf()

    override fun initParams() {
        pharmacy = intent.extras!!["nambafood_cafe"]      as      NambaFoodPharmacy
    }

    override fun initUI() {
        // Created before super.initUI so that the lateinit adapter returned by getAdapter is
        // already set.
        itemsAdapter = NambaFoodItemsAdapter<NambaFoodCure>(pharmacy, this)
                .also {
                    it.listener = this
                    it.onBottomReachedListener = this
                }

        super.initUI()

        tagsTabLayout.visibility = View.GONE

        Glide.with(this).load(R.drawable.nambafood_inner_bg_pharm).into(bgImage)
    }

    override fun onCartChanged(cart: NambaFoodOrder) {
        itemsAdapter.order = cart
        itemsAdapter.notifyItemsChanged()
    }

    override val isSearchEnabled get() = searchEnabled

    override fun onReachedBottom() {
        // Skipped while a page is in flight, so scrolling cannot send duplicate requests for the
        // same page.
        if (!loadingInProgress) getCuresFromServer()
    }

    override fun onAdapterItemClick(item: NambaFoodCure) {
        NambaFoodItemInfoDialog(this, this).show(pharmacy, item)
        App.logEvent("Namba_Food_View_Cure_Info", EventData("Name", item.title ?: ""))
    }

    override fun getAdapter() = itemsAdapter

    override fun loadItems() {
        // Cancels any in-flight request so that its late response cannot append to the reset list
        // or advance page.
        curesRequest?.dispose()
        loadingInProgress = false
        page = 1

        loadFinished = false

        cures.clear()

        // Cached cures cover only the unfiltered list, so a search always waits for the server.
        if (!searchKeyword.isBlank()) progressDialog.show()
        else {
            // The cache fills cures now, and onCuresLoadSuccess clears the list on page 1 before
            // adding fresh results, so nothing is duplicated.
            CacheHelper.loadPharmacyItems(this, pharmacy.id)?.run { updatePharmacyItems(this) }
                ?: progressDialog.show()
        }

        // Starts page 1 through the same path that scrolling uses, and it always runs because
        // loadingInProgress was just reset.
        onReachedBottom()
    }

    override fun onTagChanged() {
        // Replaces the adapter's list with a filtered copy, and the next updatePharmacyItems
        // points it back at the full list.
        itemsAdapter.items = cures.filter { it.tag_id == selectedTagId }
        itemsAdapter.notifyItemsChanged()
    }

    override fun getObject() = pharmacy

    override fun getObjectId() =             pharmacy.id

    override fun getObjectTitle() =         pharmacy.name            ?:      ""

    override fun getObjectSubtitle() =      pharmacy.description     ?:      ""

    override fun getObjectImage() =         pharmacy.image           ?:      ""

    override fun getObjectWorkTime() =      pharmacy.workTime

    override fun getObjectDeliveryPrice() = pharmacy.deliveryPrice

    private fun getCuresFromServer() {
        // Once every page is loaded, nothing is requested and the dialog is dismissed instead.
        if (!loadFinished) {
            loadingInProgress = true

            // A blank query is sent as null
            disposables += App.nambaFoodAPI
                .cures(pharmacy.id, page, limit, searchKeyword.iff(!searchKeyword.isBlank()).els(null))
                .compose(ObserveOnMainThread())
                .subscribeBy(
                    onNext = ::onCuresLoadSuccess,
                    onError = ::onCuresLoadError
                )
                .also { curesRequest = it }
        } else {
            loadingInProgress = false
            progressDialog.dismiss()
        }
    }

    private fun updatePharmacyItems(cures: List<NambaFoodCure>) {
        this.cures.addAll(cures)

        updateData()
        itemsAdapter.items = this.cures
        itemsAdapter.notifyItemsChanged()

        // The empty view follows the whole gathered list, not just the latest page.
        emptyView.setVisible(this.cures.isEmpty())
    }

    private fun onCuresLoadSuccess(res: Response<ResponseNambaFoodCures>) {
        loadingInProgress = false
        progressDialog.dismiss()

        if (res.isSuccessful && res.body() != null) {
            // Page 1 replaces the list instead of extending it. For example, if the cache showed
            // 40 cures and the server returns 35, the list ends with the 35 and loadFinished is
            // set.
            if (page == 1) {
                // Only unfiltered first pages are cached, which matches what loadItems reads back.
                if (searchKeyword.isBlank()) CacheHelper.savePharmacyItems(this, pharmacy.id, res.body()!!.cures)

                cures.clear()
            }

            updatePharmacyItems(res.body()!!.cures)

            // With limit 40, a full page of 40 may be followed by an empty page 2, and that empty
            // page then sets loadFinished.
            if (res.body()!!.cures.size < limit) loadFinished = true

            // page advances only on success, so a failed page is retried with the same number on
            // the next bottom-reached event.
            page++
        }
    }

    /**
     * Resets the flag so that scrolling can retry, and cures already shown are kept.
     */
    private fun onCuresLoadError(t: Throwable) {
        t.printStackTrace()
        loadingInProgress = false
        this.progressDialog.dismiss()
    }
}
