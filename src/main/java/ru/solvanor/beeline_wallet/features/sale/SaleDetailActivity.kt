/*
 * Shows sales as a horizontally paged list, one card at a time, with next and previous controls.
 * It hands each card action (address, call, link, rate, scan, share) to another app or to the
 * repository. onCreate finds the views, subscribes to the repository's LiveData, and then does one
 * of two things: a nonzero sale_id extra makes the repository load the sales, otherwise the list
 * comes straight from the sales extra. Both paths end in setupSaleRecycler. mPosition is shared
 * state: the scroll listener and onRateClick write it, while the rating observer, the buttons and
 * the logging calls read it.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.roundToInt
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.qr.MainPageScannerActivity
import ru.solvanor.beeline_wallet.entities.sale.RatingBody
import ru.solvanor.beeline_wallet.entities.sale.Sale
import ru.solvanor.beeline_wallet.extensions.callPhone
import ru.solvanor.beeline_wallet.extensions.openSite
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.extensions.shareIn
import ru.solvanor.beeline_wallet.utils.RecyclerAnimation
import ru.solvanor.beeline_wallet.views.toast

class SaleDetailActivity : ToolbarActivity(), SaleDetailAdapter.Listener {

    /**
     * Holds the rating last sent by onRateClick; the rating observer rounds it with roundToInt, so
     * 4.5 is stored on the card as 5.
     */
    var mRating: Double = 5.0

    private var mRatedPosition = 0

    /**
     * Index of the current card; the scroll listener sets it to the last visible item, and
     * onRateClick overwrites it with the rated card's position.
     */
    private var mPosition = 0

    private var sales: ArrayList<Sale> = ArrayList()

    private lateinit var recyclerView: RecyclerView

    /**
     * Read from the intent on every access; 0 means no id was passed, which onCreate takes as the
     * cue to use the sales extra instead of loading.
     */
    private val saleId get() = intent.getIntExtra("sale_id", 0)

    private lateinit var nextButton: LinearLayout

    private val selectPosition get() = intent.getIntExtra("position", 0)

    private lateinit var adapter: SaleDetailAdapter

    private lateinit var previousLayout: LinearLayout

    private lateinit var progressBar: ProgressBar

    /**
     * Built with the activity's disposables, so the repository's subscriptions are added to that
     * same container.
     */
    private val repo = SaleDetailActivityRepo(disposables)

    private fun initRepo() =
        with(repo) {
            addRatingToSaleData.observe(this@SaleDetailActivity, Observer {
                // Only the card at mRatedPosition is changed and redrawn; the response body itself is
                // never read.
                this@SaleDetailActivity.sales[mRatedPosition].userRating = mRating.roundToInt()
                adapter.notifyItemChanged(mRatedPosition)
                App.logEvent("Campaigns_Evaluative", this@SaleDetailActivity.sales[mRatedPosition].id.toString())
                progressBar.setVisible(false)
            })
            errorData.observe(this@SaleDetailActivity, Observer {
                toast(this@SaleDetailActivity, R.string.session_closed_successfully)
                progressBar.setVisible(false)
            })

            sales.observe(this@SaleDetailActivity, Observer {
                // Clears and refills the existing list rather than replacing it, so the list
                // handed to the adapter in setupSaleRecycler is this same object.
                this@SaleDetailActivity.sales.clear()
                this@SaleDetailActivity.sales.addAll(it)
                setupSaleRecycler()
            })
        }

    private fun setupSaleRecycler() {
        recyclerView.isNestedScrollingEnabled = false

        val snapHelper: SnapHelper = PagerSnapHelper()
        // attachToRecyclerView throws when the RecyclerView already has a fling listener, so
        // clearing it first lets this method run again, for example when sales is posted twice.
        recyclerView.onFlingListener = null
        snapHelper.attachToRecyclerView(recyclerView)
        adapter = SaleDetailAdapter(sales, this)
        recyclerView.adapter = adapter
        // This scroll to the position extra is overridden by the loop below when a sale matches
        // saleId.
        recyclerView.scrollToPosition(selectPosition)
        RecyclerAnimation.startAnimation(recyclerView, R.anim.sale_recycler_anim_layout)

        // Jump to the sale requested by id, if it is in the list
        sales.forEachIndexed { index, sale ->
            if (sale.id == saleId) {
                recyclerView.scrollToPosition(index)
                // Returning ends the method, so the view cache size below is set only when no sale
                // matched saleId.
                return
            }
        }

        recyclerView.setItemViewCacheSize(sales.size)

    }

    private fun setupView() {
        recyclerView = findViewById(R.id.sale_detail_recycler)
        nextButton = findViewById(R.id.next_layout)
        previousLayout = findViewById(R.id.previous_layout)
        progressBar = findViewById(R.id.sale_detail_progress_bar)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                recyclerView.layoutManager?.also {
                    // After a PagerSnapHelper snap, one card fills the view, and that card becomes
                    // current. With three sales, index 0 shows only next, index 2 only previous,
                    // and index 1 both. With a single sale, the 0 branch matches first, so next
                    // stays visible.
                    mPosition = (it as LinearLayoutManager).findLastVisibleItemPosition()
                    when (mPosition) {
                        0 -> {
                            nextButton.setVisible(true)
                            previousLayout.setVisible(false)
                        }
                        sales.size - 1 -> {
                            nextButton.setVisible(false)
                            previousLayout.setVisible(true)
                        }
                        else -> {
                            nextButton.setVisible(true)
                            previousLayout.setVisible(true)
                        }
                    }
                    // onScrolled fires many times during one swipe, so the same id can be logged
                    // several times.
                    App.logEvent("Campaign_Open_Item", sales[mPosition].id.toString())
                }
                RecyclerAnimation.startAnimation(recyclerView, R.anim.sale_recycler_anim_layout)
            }
        })
        nextButton.setOnClickListener {
            // Both buttons move relative to mPosition, one card past or before the last visible
            // item.
            recyclerView.smoothScrollToPosition(mPosition + 1)
        }
        previousLayout.setOnClickListener {
            recyclerView.smoothScrollToPosition(mPosition - 1)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale_detail)
        setupView()
        initRepo()
        when {
            saleId != 0 -> {
                repo.loadSales()
            }
            else ->{

                // When sale_id is absent or 0, this unchecked cast requires the caller to have put
                // an ArrayList of Sale under "sales".
                sales = intent.getSerializableExtra("sales") as ArrayList<Sale>

                setupSaleRecycler()
            }
        }
    }

    override fun onAddressClick(sale: Sale) {
        // The geo URI's q parameter carries the first address's latitude and longitude, so the map
        // app marks that point.
        val gmmIntentUri: Uri =Uri.parse("geo:0,0?q=${sale.organization!!.addresses!![0].latitude},${sale.organization!!.addresses!![0].longitude}")
        val mapIntent: Intent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        startActivity(mapIntent)
        // Logs the id of the card at mPosition, not the id of the sale passed in.
        App.logEvent("Campaign_Click_Address", sales[mPosition].id.toString())

    }

    override fun onCallClick(phone: String) {
        callPhone(phone)
        App.logEvent("Campaign_Click_Phone_Number", sales[mPosition].id.toString())

    }

    override fun onLinkClick(link: String?) {
        openSite(link)
        App.logEvent("Campaign_Followed_Link", sales[mPosition].id.toString())

    }

    override fun onRateClick(sale: Sale, rating: Double, position: Int) {
        progressBar.setVisible(true)
        mRating = rating
        mPosition = position
        mRatedPosition = position
        // Only sends the request; the card changes when addRatingToSaleData is posted, and
        // errorData hides the progress bar on failure.
        repo.addRatingToSale(sale.id!!, RatingBody(rating))
    }

    override fun onScanClick(sale: Sale) {
        startActivity(Intent(this@SaleDetailActivity, MainPageScannerActivity::class.java))
    }

    override fun onShareClick(sale: Sale) {
        // The shared text is the campaign link built from the sale id, followed by the share
        // title.
        shareIn("https://shop.example/campaigns/${sale.id}" + "  " + sale.shareTitle + " ")
        App.logEvent("Campaign_Click_Share", sales[mPosition].id.toString())

    }


}
