/*
 * Shows the loaded sales in two sections, favorites and the rest, and drives them from the
 * LiveData results of SaleFragmentRepo. Each load keeps the full result in `sales`, splits it into
 * the two adapter lists and rebuilds the category filter dialog. A favorite toggle remembers the
 * tapped sale in mSale and locks further taps through isClickable. Only when the repo reports
 * success is that sale moved between the lists locally. A filter selection re-splits a subset of
 * `sales` without a network reload.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.sale.Sale
import ru.solvanor.beeline_wallet.entities.sale.SaleFilter
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.RecyclerAnimation
import ru.solvanor.beeline_wallet.views.toast

class SaleFragment : DisposableFragment(R.layout.fragment_sale), OnAdapterItemClickListener<Sale>, 
    SaleRecyclerAdapter.Listener, SaleFilterDialog.Listener{
    private val repo = SaleFragmentRepo(disposables)
    private var favoriteSales = ArrayList<Sale>()
    private var allSales = ArrayList<Sale>()
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var favoriteSaleRecycler: RecyclerView
    private lateinit var allSaleRecycler: RecyclerView
    private lateinit var allTitle: TextView
    private lateinit var favoriteTitle: TextView
    private lateinit var allSaleAdapter: SaleRecyclerAdapter
    private lateinit var favoriteSaleAdapter: SaleRecyclerAdapter
    private lateinit var filterButton: ImageView
    private var mSale: Sale = Sale()
    private var mPosition: Int = 0
    private var filterDialog: SaleFilterDialog? = null
    /**
     * Acts as a lock: false while an add or delete favorite request is pending, and set back to
     * true by the success handlers or by errorData.
     */
    private var isClickable: Boolean = true
    private var isFavoriteUpdate = false
    /**
     * Full unfiltered result of the last load; filters are applied against this list, not against
     * the two split lists.
     */
    private var sales: ArrayList<Sale> = ArrayList()
    private var saleFilters: ArrayList<SaleFilter> = ArrayList()
    private val filterSales: ArrayList<Sale> = ArrayList()
    /**
     * Observers are bound to the fragment view's lifecycle, and loading starts straight away.
     */
    private fun initRepo() {
        repo.sales.observe(viewLifecycleOwner) {
            refresh.isRefreshing = false
            sales.clear()
            sales.addAll(it)
            setupSaleRecycler(it)
            setupFilterDialog(it)
        }
        repo.addSaleToFavoriteData.observe(viewLifecycleOwner) {
            // Ignores emissions when no request is pending, such as a value LiveData redelivers to
            // a new view observer, which would otherwise move mSale a second time.
            if (isClickable) return@observe
            isFavoriteUpdate = true
            setupAddFavoriteSale()
        }
        repo.deleteSaleFromFavoriteData.observe(viewLifecycleOwner) {
            if (isClickable) return@observe
            isFavoriteUpdate = true
            setupDeleteFavoriteSale()
        }
        repo.errorData.observe(viewLifecycleOwner) {
            // Any error releases the lock so the user can tap again, and the lists stay as they
            // were.
            isClickable = true
            requireActivity().toast(R.string.session_closed_successfully)
        }
        repo.loadSales()
    }

    private fun setupAddFavoriteSale() {
        // remove uses Sale equality and drops the first equal element.
        allSales.remove(mSale)
        allSaleAdapter.notifyDataSetChanged()
        mSale.isFavorite = true
        favoriteSales.add(mSale)
        favoriteSaleAdapter.notifyDataSetChanged()
        setupSalesEmpty(favoriteSales.isEmpty(), allSales.isEmpty())
        isClickable = true
    }


    private fun setupDeleteFavoriteSale() {
        favoriteSales.remove(mSale)
        favoriteSaleAdapter.notifyDataSetChanged()
        mSale.isFavorite = false
        // An un-favorited sale goes to the top of the non-favorite list, not back to its earlier
        // position.
        allSales.add(0, mSale)
        allSaleAdapter.notifyDataSetChanged()
        setupSalesEmpty(favoriteSales.isEmpty(), allSales.isEmpty())
        isClickable = true
    }

    private fun setupFilterDialog(sales: List<Sale>) {
        saleFilters.clear()
        saleFilters.add(SaleFilter(getString(R.string.all),false))
        // Starts as an empty string, so the first sale adds a filter unless its category is also
        // empty. For categories A, A, B, A the loop adds A, B, A after the "all" entry.
        var category: String? = ""
        // A filter is added whenever the category changes; repeats are dropped by toSet() below
        sales.forEach { sale ->
            if (sale.category != category) {
                saleFilters.add(SaleFilter(sale.category, false))
                category = sale.category
            }
        }
        val filterList = saleFilters.toSet().toList()
        // A new dialog with every filter unselected replaces the old one on each load.
        filterDialog = SaleFilterDialog(filterList, this)
    }

    private fun setupSaleRecycler(it: List<Sale>) {
    	favoriteSales.clear()
    	allSales.clear()
        it.forEach{ sale ->
            when {
                // isFavorite!! throws if a sale arrives with a null isFavorite.
                sale.isFavorite!! -> favoriteSales.add(sale)
                else -> allSales.add(sale)
            }
        }
        // Both lists are cleared and refilled above before the adapters are given them and
        // redrawn.
        favoriteSaleAdapter.items = favoriteSales
        allSaleAdapter.items = allSales
        favoriteSaleAdapter.notifyDataSetChanged()
        allSaleAdapter.notifyDataSetChanged()
        setupSalesEmpty(favoriteSales.isEmpty(), allSales.isEmpty())
        RecyclerAnimation.startAnimation(favoriteSaleRecycler, R.anim.main_recycler_anim_layout)
        RecyclerAnimation.startAnimation(allSaleRecycler, R.anim.main_recycler_anim_layout)
    }

    private fun setupSalesEmpty(isFavoriteSalesEmpty: Boolean, isAllSaleEmpty: Boolean) {
        favoriteTitle.setVisible(!isFavoriteSalesEmpty)
        favoriteSaleRecycler.setVisible(!isFavoriteSalesEmpty)
        allSaleRecycler.setVisible(!isAllSaleEmpty)
        allTitle.setVisible(!isAllSaleEmpty)
    }

    private fun setupView(view: View) {
        favoriteSaleAdapter = SaleRecyclerAdapter(this@SaleFragment)
        allSaleAdapter = SaleRecyclerAdapter(this@SaleFragment)
        favoriteSaleAdapter.listener = this
        allSaleAdapter.listener = this
        favoriteSaleRecycler = view.findViewById(R.id.favorite_sale_recycler)
        allSaleRecycler = view.findViewById(R.id.sale_recycler)
        favoriteTitle = view.findViewById(R.id.favorite_sale_title)
        refresh = view.findViewById(R.id.refresh_layout)
        allTitle = view.findViewById(R.id.all_sale_title)
        filterButton = view.findViewById(R.id.filter_button)
        favoriteSaleRecycler.adapter = favoriteSaleAdapter
        allSaleRecycler.adapter = allSaleAdapter
        favoriteSaleRecycler.isNestedScrollingEnabled = false
        allSaleRecycler.isNestedScrollingEnabled = false
        // The spinner shows at once because initRepo starts loading right after this; the sales
        // observer turns it off.
        refresh.isRefreshing = true
        refresh.setOnRefreshListener { repo.loadSales() }
        // filterDialog is null until the first load finishes, so a click before then does
        // nothing.
        filterButton.setOnClickListener{ filterDialog?.show(childFragmentManager,"") }
    }


    /**
     * mSale tells the add or delete observer which sale to move once the repo answers; taps made
     * while a request is pending are dropped.
     */
    override fun onFavoriteClick(sale: Sale, position: Int) {
        if (isClickable)
        {
            mSale = sale
            mPosition = position
            isClickable = false
            when {
                sale.isFavorite!! -> {
                    repo.deleteSaleFromFavorite(sale.id!!)
                }
                else -> {
                    repo.addSaleToFavorite(sale.id!!)
                }
            }
        }

    }

    override fun onShowSaleClickListener(salesF: ArrayList<SaleFilter>) {
        // An empty selection reloads from the repo instead of filtering, which also resets the
        // lists to every sale.
        if (salesF.size == 0) {
            refresh.isRefreshing = true
            repo.loadSales()
        } else {
            filterSales.clear()
            // Sales are gathered filter by filter, so the result is grouped in selection order.
            // With sales in categories A, B, A and a selection of B then A, the result is B, A, A.
            salesF.forEach { f ->
                val sale = sales.filter { it.category == f.name }
                filterSales.addAll(sale)
            }
            setupSaleRecycler(filterSales)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first: the repo observers started by initRepo use the lateinit views and
        // adapters set here.
        setupView(view)
        initRepo()
    }

    override fun onAdapterItemClick(item: Sale) {
        val s = ArrayList<Sale>()
        // Favorites first, then the rest, the same order the two sections show on screen.
        s.addAll(favoriteSales)
        s.addAll(allSales)
        val intent = Intent(requireContext(), SaleDetailActivity::class.java)
        intent.putExtra("sales", s)
        when {
            item.isFavorite!! -> {
                // If no equal sale is found, no position extra is added; if several match, the
                // last index wins because putExtra overwrites.
                favoriteSales.forEachIndexed { index, sale ->
                    if (item == sale) {
                        intent.putExtra("position", index)
                    }
                }
            }
            else -> {
                // Non-favorite sales follow the favorites in the combined list
                allSales.forEachIndexed { index, sale ->
                    if (item == sale) {
                        // With 3 favorites and the item at index 1 of allSales, the position is 1
                        // + 3 = 4.
                        intent.putExtra("position", index + favoriteSales.size)
                    }
                }
            }
        }
        startActivity(intent)
    }
}
