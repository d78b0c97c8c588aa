/*
 * Shows the dishes of one cafe, filtered by a selected tag, inside the NambaFood screen that
 * NambaFoodInnerActivity supplies. initParams reads the cafe from the intent. initUI builds the
 * adapter, and loadItems shows any cached dishes and tags at once, then asks the API for fresh
 * ones. A successful response replaces the cafe details, writes dishes and tags back to the cache
 * and redraws through updateCafeItems. The dishes list is the shared state that onTagChanged
 * filters into the adapter.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import com.bumptech.glide.Glide

import io.reactivex.rxkotlin.subscribeBy

import kg.balance.commons.logger.EventData

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.adapters.NambaFoodItemsAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.NambaFoodItemInfoDialog
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodCafe
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodDish
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodTag
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodDishes
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

class NambaFoodCafeActivity : NambaFoodInnerActivity(), OnAdapterItemClickListener<NambaFoodDish> {

    /**
     * Stays empty until the cache or the network fills it, so onTagChanged shows nothing before
     * then.
     */
    private var dishes = listOf<NambaFoodDish>()
    private lateinit var itemsAdapter: NambaFoodItemsAdapter<NambaFoodDish>

    private lateinit var cafe: NambaFoodCafe

    /**
     * Only closes the progress dialog, so any dishes already shown from the cache stay on screen.
     */
    private fun onDishesLoadError(e: Throwable) {
        e.printStackTrace()
        progress.dismiss()
    }

    private fun onDishesLoadSuccess(response: Response<ResponseNambaFoodDishes>) {
        progress.dismiss()
        if (response.isSuccessful && response.body() != null) {
            // Keeps the id the activity was opened with, so the cache key and getObjectId stay the
            // same after the cafe is replaced.
            val cafeId = cafe.id
            cafe = response.body()!!.cafe
            cafe.id = cafeId
            CacheHelper.saveCafeItems(
                this@NambaFoodCafeActivity,
                cafeId,
                response.body()!!.dishes,
                response.body()!!.tags
            )
            // A tag is picked only when none is chosen yet, so a refresh keeps the user's tab.
            // With an empty tag list the selection stays NO_TAG.
            if (selectedTagId == NO_TAG) {
                if (response.body()!!.tags.isNotEmpty()) {
                    selectedTagId = response.body()!!.tags[0].id
                }
            }
            updateCafeItems(response.body()!!.dishes, response.body()!!.tags)
        }
    }

    private fun updateCafeItems(
        dishes: List<NambaFoodDish>,
        tags: List<NambaFoodTag>
    ) {
        this.dishes = dishes
        // onTagChanged reads only dishes and selectedTagId, so it can run before tags is assigned.
        onTagChanged()
        this.tags = tags

        refreshTabs()
        updateData()
    }

    override fun getAdapter(): ClickableRecyclerAdapter<*, *> {
        return itemsAdapter
    }

    override fun getObject(): NambaFoodObject {
        return cafe
    }

    override fun getObjectDeliveryPrice(): Int {
        return cafe.deliveryPrice
    }

    override fun getObjectId(): Long {
        return cafe.id
    }

    override fun getObjectImage(): String {
        return cafe.image ?: ""
    }

    override fun getObjectSubtitle(): String {
        return cafe.special ?: ""
    }

    override fun getObjectTitle(): String {
        return cafe.title ?: ""
    }

    override fun getObjectWorkTime(): String? {
        return cafe.workTime
    }

    override fun initParams() {
        // The extra is required: missing extras throw a NullPointerException, and a value of
        // another type throws a ClassCastException.
        cafe = intent.extras!!["nambafood_cafe"] as NambaFoodCafe
    }

    override fun initUI() {
        // The adapter is created before super.initUI(). If the base setup reads getAdapter, an
        // unset lateinit field would throw.
        itemsAdapter = NambaFoodItemsAdapter(cafe, this)
        itemsAdapter.listener = this
        super.initUI()
        Glide.with(this).load(R.drawable.nambafood_cafe_bg).into(bgImage)
    }

    override fun loadItems() {
        val savedDishes = CacheHelper.loadCafeItems(
            this@NambaFoodCafeActivity,
            cafe.id
        )
        val savedTags = CacheHelper.loadCafeItemTags(
            this@NambaFoodCafeActivity,
            cafe.id
        )

        // Cached dishes appear without a spinner. The network request below still runs and
        // replaces them when it succeeds.
        if (savedDishes != null)
            updateCafeItems(savedDishes, savedTags)
        else
            progress.show()

        // The subscription is kept in disposables. onNext hands each response to
        // onDishesLoadSuccess on the main thread.
        disposables.add(
            App.nambaFoodAPI
                .dishes(cafe.id)
                .compose(ObserveOnMainThread())
                .subscribeBy(
                    onError = this::onDishesLoadError,
                    onNext = this::onDishesLoadSuccess
                )
        )
    }

    override fun onCartChanged(cart: NambaFoodOrder) {
        // The adapter is given the new order, so its rows redraw against the current cart.
        itemsAdapter.order = cart
        itemsAdapter.notifyItemsChanged()
    }

    override fun onTagChanged() {
        // For example, with selectedTagId 5 and dishes tagged 5, 5 and 7, the adapter receives the
        // first two.
        val selectedDishes = dishes.filter {
            it.tag_id == selectedTagId
        }
        itemsAdapter.items = selectedDishes
        itemsAdapter.notifyItemsChanged()
    }

    override fun onAdapterItemClick(item: NambaFoodDish) {
        val dialog = NambaFoodItemInfoDialog(this, this)
        dialog.show(cafe, item)
        // The log event carries the dish title, or an empty string when the title is null.
        App.logEvent(
            "Namba_Food_View_Dish_Info",
            EventData("Name", item.title ?: "")
        )
    }
}
