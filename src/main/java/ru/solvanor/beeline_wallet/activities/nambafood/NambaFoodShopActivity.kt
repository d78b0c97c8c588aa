/*
 * Shows one shop's products, filtered by the selected tag, for a shop passed in the launching
 * intent. initParams reads the shop and initUI builds the adapter around it. loadItems shows any
 * cached products at once and always asks the server for fresh ones. A successful reply is cached
 * and replaces what is shown, while tag and cart changes only refilter or redraw the adapter.
 */
package ru.solvanor.beeline_wallet.activities.nambafood

import com.bumptech.glide.Glide
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.ClickableRecyclerAdapter
import ru.solvanor.beeline_wallet.adapters.NambaFoodItemsAdapter
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.NambaFoodItemInfoDialog
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodObject
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodProduct
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodShop
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodTag
import ru.solvanor.beeline_wallet.entities.nambafood.responses.ResponseNambaFoodProducts
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import retrofit2.Response

class NambaFoodShopActivity : NambaFoodInnerActivity(), OnAdapterItemClickListener<NambaFoodProduct> {

    private lateinit var itemsAdapter: NambaFoodItemsAdapter<NambaFoodProduct>
    private lateinit var shop: NambaFoodShop
    private var products: List<NambaFoodProduct> = listOf()

    /**
     * Results arrive on the main thread, and the subscription is added to disposables.
     */
    private fun getCuresFromServer() {
        disposables.add(
            App.nambaFoodAPI.products(shop.id)
                .compose(ObserveOnMainThread())
                .subscribeBy(
                    onError = ::onProductsLoadError,
                    onNext = ::onProductsLoadSuccess
                )
        )
    }

    /**
     * On failure only the dialog is closed, so any cached products already shown stay on screen.
     */
    private fun onProductsLoadError(t: Throwable) {
        t.printStackTrace()
        progressDialog.dismiss()
    }

    private fun onProductsLoadSuccess(response: Response<ResponseNambaFoodProducts>) {
        progressDialog.dismiss()
        val data = response.body()
        if (response.isSuccessful && data != null) {
            CacheHelper.saveShopItems(this, shop.id, data.dishes, data.tags)
            // A first tag is picked only when none was chosen yet. With tags whose first id is 5
            // and selectedTagId at NO_TAG, only products with tag_id 5 are shown. An empty tag
            // list leaves NO_TAG in place.
            if (selectedTagId == NO_TAG) {
                if (data.tags.isNotEmpty()) {
                    selectedTagId = data.tags[0].id
                }
            }
            updateShopItems(data.dishes, data.tags)
        }
    }

    private fun updateShopItems(products: List<NambaFoodProduct>, tags: List<NambaFoodTag>) {
        this.products = products
        // Products are filtered by the current selectedTagId before the new tags are stored and
        // the tabs rebuilt.
        onTagChanged()
        this.tags = tags
        refreshTabs()
        updateData()
    }

    override fun getAdapter(): ClickableRecyclerAdapter<*, *> {
        return itemsAdapter
    }

    override fun getObject(): NambaFoodObject {
        return shop
    }

    override fun getObjectDeliveryPrice(): Int {
        return shop.deliveryPrice
    }

    override fun getObjectId(): Long {
        return shop.id
    }

    override fun getObjectImage(): String {
        return shop.image ?: ""
    }

    override fun getObjectSubtitle(): String {
        return shop.description ?: ""
    }

    override fun getObjectTitle(): String {
        return shop.name ?: ""
    }

    override fun getObjectWorkTime(): String? {
        return shop.workTime
    }

    override fun initParams() {
        // The extras must hold a NambaFoodShop under nambafood_cafe, as NambaFoodShopsActivity
        // puts it; otherwise the !! or the cast throws.
        val extras = intent.extras!!
        shop = extras.get("nambafood_cafe") as NambaFoodShop
    }

    override fun initUI() {
        // The adapter is created before super.initUI, because getAdapter returns this lateinit
        // field and would throw if it were read earlier.
        itemsAdapter = NambaFoodItemsAdapter(shop, this)
        itemsAdapter.listener = this
        super.initUI()
        Glide.with(this)
            .load(R.drawable.nambafood_inner_bg_shops)
            .into(bgImage)
    }

    override fun loadItems() {
        val products = CacheHelper.loadShopItems(this, shop.id)
        val tags = CacheHelper.loadShopItemTags(this, shop.id)
        // Cached products are shown right away. Without them the progress dialog stays up until
        // the server replies, and the request below is made in both cases.
        if (products != null) {
            updateShopItems(products, tags)
        } else {
            progressDialog.show()
        }
        getCuresFromServer()
    }

    override fun onCartChanged(cart: NambaFoodOrder) {
        itemsAdapter.order = cart
        itemsAdapter.notifyItemsChanged()
    }

    override fun onTagChanged() {
        // Only products whose tag_id equals selectedTagId are listed.
        itemsAdapter.items = products.filter { it.tag_id == selectedTagId }
        itemsAdapter.notifyItemsChanged()
    }

    override fun onAdapterItemClick(item: NambaFoodProduct) {
        val dialog = NambaFoodItemInfoDialog(this, this)
        dialog.show(shop, item)
        // A null title is logged as an empty name.
        App.logEvent("Namba_Food_View_Product_Info", EventData("Name", item.title ?: ""))
    }

}
