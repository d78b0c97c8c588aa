/*
 * Shows the payment catalog: a horizontal strip of popular services above a list of categories,
 * which can be viewed as a two-column grid or a single-column list. CatalogVM supplies both
 * through LiveData, and the activity observes it and pushes each update into its adapters. Data is
 * requested again on every onStart. The chosen view mode is persisted in CacheHelper and restored
 * when the screen is created. Tapping a category opens its services. Tapping a popular service
 * starts a payment unless ServicesUtil handles it specially. The search menu item opens search.
 */
package ru.solvanor.beeline_wallet.features.catalog

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import kg.balance.commons.logger.EventData
import kotlinx.android.synthetic.main.activity_catalog.*
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.payments.ServicesActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher
import ru.solvanor.beeline_wallet.features.populars.PopularsActivity
import ru.solvanor.beeline_wallet.features.search.SearchActivity
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnCategoryClickListener
import ru.solvanor.beeline_wallet.utils.ServicesUtil

class CatalogActivity : ToolbarActivity(), OnCategoryClickListener,
    OnAdapterItemClickListener<Service> {
    private lateinit var vm: CatalogVM

    /**
     * Both category adapters stay alive at once and receive every category update. Switching view
     * mode therefore only swaps the adapter and layout manager, without reloading data.
     */
    private lateinit var categoriesAdapter: CategoriesAdapter
    private lateinit var categoriesAdapterListView: CategoriesListViewAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var listLayoutManager: LinearLayoutManager
    private lateinit var popularsAdapter: PopularsAdapter

    private fun initUI() {
        categoriesAdapter = CategoriesAdapter(this)
        categoriesAdapterListView = CategoriesListViewAdapter(this)

        // Two columns for the card view. The same manager instance is reused every time grid mode
        // is chosen.
        gridLayoutManager = GridLayoutManager(this, 2)
        listLayoutManager = LinearLayoutManager(this)

        catalogRecyclerView.layoutManager = gridLayoutManager

        popularsAdapter = PopularsAdapter().apply { listener = this@CatalogActivity }

        popularsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        popularsRecyclerView.adapter = popularsAdapter
        popularsAdapter.emptyElementsView = popularsEmptyText
        popularsAdapter.recyclerView = popularsRecyclerView
        popularsAdapter.notifyItemsChanged()

        // Restores the persisted mode before the observers are attached. The adapters are still
        // empty at this point and fill in when categories arrive.
        showCurrentViewMode(CacheHelper.isCatalogListViewEnabled(this))

        // Each toggle first stores the choice so it survives restarts, then redraws the switch and
        // swaps the adapter.
        categoryViewAsCards.setOnClickListener {
            CacheHelper.setCatalogListViewEnabled(this@CatalogActivity, false)
            showCurrentViewMode(false)
        }

        categoryViewAsList.setOnClickListener {
            CacheHelper.setCatalogListViewEnabled(this@CatalogActivity, true)
            showCurrentViewMode(true)
        }

        vm.populars.observe(this, Observer {
            popularsAdapter.items = it
            popularsAdapter.notifyItemsChanged()
        })

        //Обработка категорий
        vm.categories.observe(this, Observer {
            categoriesAdapter.setCategories(it)
            categoriesAdapter.notifyDataSetChanged()
            categoriesAdapterListView.setCategories(it)
            categoriesAdapterListView.notifyDataSetChanged()
        })

        // The current populars are copied into an ArrayList extra. If the LiveData has no value
        // yet, an empty list is sent, so the extra is never null.
        allPopularsButton.setOnClickListener {
            startActivity(
                Intent(this, PopularsActivity::class.java)
                    .putExtra("service", ArrayList(vm.populars.value ?: arrayListOf<Service>())))
        }
    }

    private fun initVM() {
        vm = ViewModelProvider(this).get(CatalogVM::class.java)
    }

    /**
     * Clears the highlight and tint from both switch buttons, then highlights the selected one and
     * attaches the matching adapter and layout manager. notifyDataSetChanged redraws using
     * whatever categories that adapter already holds.
     */
    private fun showCurrentViewMode(listViewEnabled: Boolean) {
        categoryViewAsCards.setBackgroundResource(android.R.color.transparent)
        categoryViewAsList.setBackgroundResource(android.R.color.transparent)

        categoryViewAsCards.setColorFilter(resources.getColor(R.color.secondaryTextColor))
        categoryViewAsList.setColorFilter(resources.getColor(R.color.secondaryTextColor))

        if (listViewEnabled) {
            categoryViewAsList.setBackgroundResource(R.drawable.multi_switch_slider)
            categoryViewAsList.setColorFilter(resources.getColor(R.color.colorBalance))

            catalogRecyclerView.adapter = categoriesAdapterListView
            catalogRecyclerView.layoutManager = listLayoutManager
            categoriesAdapterListView.notifyDataSetChanged()
        } else {
            categoryViewAsCards.setBackgroundResource(R.drawable.multi_switch_slider)
            categoryViewAsCards.setColorFilter(resources.getColor(R.color.colorBalance))

            catalogRecyclerView.adapter = categoriesAdapter
            catalogRecyclerView.layoutManager = gridLayoutManager
            categoriesAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The Category travels as an Intent extra, so it must be a type putExtra accepts, such as
     * Serializable or Parcelable.
     */
    override fun onCategoryClick(category: Category) {
        startActivity(Intent(this, ServicesActivity::class.java).putExtra("category", category))

        App.logEvent("ViewCategory", category.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this, SlidrConfig.Builder().edge(true).build())
        // setContentView must come before initUI, because the synthetic view properties resolve
        // against the inflated layout. initVM must also run before initUI, because the observers
        // read vm.
        setContentView(R.layout.activity_catalog)
        initVM()
        initUI()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                App.logEvent("OpenSearch", EventData("From", "Catalog"))

                val intent = Intent(this, SearchActivity::class.java)
                startActivity(intent)

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Loading in onStart rather than onCreate refreshes populars and categories each time the
     * screen returns to the foreground.
     */
    override fun onStart() {
        super.onStart()
        vm.loadData(this)
    }

    override fun onAdapterItemClick(popular: Service) {
        val activePaymentMethod = CacheHelper.getActivePaymentMethod(this)

        App.logEvent("Click_Popular", EventData("Name", popular.name))

        // specialProcessing returns true when it has handled the service itself. Only when it
        // returns false is the generic payment flow started, tagged with the "Populars" source.
        if (!ServicesUtil.specialProcessing(this, activePaymentMethod, popular, "Populars")) {
            PaymentLauncher("Populars").launch(this, popular)
        }
    }

    /**
     * Defers to the default long-click implementation in OnAdapterItemClickListener.
     */
    override fun onAdapterItemLongClick(item: Service): Boolean {
        return super<OnAdapterItemClickListener>.onAdapterItemLongClick(item)
    }
}
