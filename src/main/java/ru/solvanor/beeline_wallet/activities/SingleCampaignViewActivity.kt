/*
 * Shows one campaign's title, description, logo and banner, with a horizontal row of CVM offers
 * beneath them. The campaign comes either as a Campaign object in the intent or, for a deep link,
 * is fetched by id through the wallet API. Both paths end in showData, which also calls initCVM,
 * whose repo LiveData fills the offer row. Tapping an offer opens CvmOfferDialog. Accepting it
 * goes through cvmOffersRepo.acceptOffer, and the result is logged and shown as a toast.
 */
package ru.solvanor.beeline_wallet.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.r0adkll.slidr.Slidr
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOfferDialog
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOffersAdapterForCashBack
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOffersRepo
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.bazinga.MyResult
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.NewsUtil
import ru.solvanor.beeline_wallet.views.toast

class SingleCampaignViewActivity : ToolbarActivity() {
    /**
     * Set from the DeepLink extra in onCreate; true means the campaign must be loaded from the
     * server by id.
     */
    var deepLink = false
    private lateinit var name: TextView
    private lateinit var description: TextView
    private lateinit var progress: View
    private lateinit var logo: ImageView
    private lateinit var billboard: ImageView
    private lateinit var goToServiceBtn: Button
    /**
     * Assigned in showData; the go-to-service click reads it, so it must be set before that
     * listener fires.
     */
    private lateinit var campaign: Campaign
    private lateinit var more_btn: Button

    //cvm
    private var cvmOffersAdapter = CvmOffersAdapterForCashBack()
    private lateinit var cvmOffersRecycler: RecyclerView
    /**
     * Created in initCVM with the activity's disposables container, so its subscriptions share
     * that container.
     */
    private lateinit var cvmOffersRepo: CvmOffersRepo

    private fun initUI() {
        cvmOffersRecycler = findViewById(R.id.notMainPageCvmOffersRecyclerForCashBack)
        progress = findViewById(R.id.activity_view_campaign_progress)
        logo = findViewById<ImageView>(R.id.campaign_logo)
        billboard = findViewById<ImageView>(R.id.campaign_bilboard)
        more_btn = findViewById<Button>(R.id.more_btn)
        name = findViewById<TextView>(R.id.campaign_title)
        description = findViewById<TextView>(R.id.campaign_description)
        goToServiceBtn = findViewById<Button>(R.id.campaign_go_to_service_btn)

        goToServiceBtn.setOnClickListener {
            NewsUtil.newsAction(this@SingleCampaignViewActivity, campaign)
        }
        more_btn.setOnClickListener {
            val myIntent = Intent(this@SingleCampaignViewActivity, CashBackRules::class.java)
            this@SingleCampaignViewActivity.startActivity(myIntent)
        }
    }

    private fun loadCampaignById(intent: Intent?) {
        // A missing extra yields 0 and a null intent yields null; both fail the check below, show
        // a toast and close the screen.
        val id = intent?.getIntExtra("campaign_id", 0)
        if (id != null && id > 0) {
            val observable: Observable<Response<ResponseModel<Campaign>>> = App.getWalletAPI(applicationContext).getCampaignById(id)
                    .compose(ObserveOnMainThread())
            // The request is composed with ObserveOnMainThread and added to disposables, so it is
            // tied to this activity.
            disposables.add(observable.subscribeBy(
                    onError = ::onLoadError,
                    onNext = ::onLoadSuccess
            ))
        } else {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun onLoadError(throwable: Throwable) {
        Toast.makeText(this, R.string.news_not_found, Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun onLoadSuccess(response: Response<ResponseModel<Campaign>>) {
        // An HTTP error or a body whose status is not SUCCESS goes through onLoadError, so the
        // user sees the same not-found toast and the screen closes.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            // A successful body is asserted to carry data.
            showData(response.body()?.data!!)
        } else {
            onLoadError(Exception())
        }
    }

    private fun showData(campaign: Campaign) {
        this.campaign = campaign
        initCVM(campaign)
        progress.visibility = View.GONE
        // For the banner, a device width of 1080 px gives an override of 1080 by 607 (1080 * 9 /
        // 16 = 607.5, truncated), which centerCrop then fills.
        Glide.with(this)
                .load(campaign.pathSmallImg)
                .into(logo)
        // banner keeps a 16:9 aspect ratio across the full device width
        Glide.with(this)
                .load(campaign.pathLargeImg)
                .apply(App.dimens.deviceWidth.toDouble().let { RequestOptions().override(it.toInt(), ((it * 9 / 16).toInt())) })
                .centerCrop()
                .into(billboard)
        name.text = campaign.title
        description.text = campaign.description
        // The service button is only made visible here, never hidden again, and only when NewsUtil
        // reports an action for the campaign.
        if (NewsUtil.hasAction(campaign)) {
            goToServiceBtn.visibility = View.VISIBLE
        }
    }

    //cvm
    private val onClickCvmOfferListener = object : OnAdapterItemClickListener<CvmOffer> {
        override fun onAdapterItemClick(item: CvmOffer) {
            App.logEvent("CVM_Offer_Click", EventData("Name", item.title), EventData("Type", item.type))
            // Accepting in the dialog logs the connect event and hands the offer to the repo; the
            // outcome arrives later through cvmOfferAcceptResult rather than here.
            CvmOfferDialog(
                    this@SingleCampaignViewActivity,
                    item
            ) { cvmOfferAccepted ->
                App.logEvent(
                        "CVM_Offer_Click_Connect",
                        EventData("Name", cvmOfferAccepted.title),
                        EventData("Type", cvmOfferAccepted.type)
                )
                cvmOffersRepo.acceptOffer(cvmOfferAccepted)
            }.show()
        }
    }

    private val onAcceptCvmOfferResult = Observer<MyResult<CvmOffer>> { result ->
        val offerName = result.value?.title ?: ""
        val offerType = result.value?.type ?: ""
        if (result.success) {
            App.logEvent("CVM_Offer_Connect_Result", EventData("Result", "Success"), EventData("Name", offerName), EventData("Type", offerType))
            toast(this@SingleCampaignViewActivity, R.string.successfully_connected)
        } else {
            App.logEvent("CVM_Offer_Connect_Result", EventData("Result", "Fail"), EventData("Name", offerName), EventData("Type", offerType))
            toast(this@SingleCampaignViewActivity, R.string.cannot_connect)
        }
    }

    fun initCVM(campaign: Campaign) {
        cvmOffersRecycler = findViewById(R.id.notMainPageCvmOffersRecyclerForCashBack)
        cvmOffersRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        cvmOffersRecycler.adapter = cvmOffersAdapter
        cvmOffersRepo = CvmOffersRepo(disposables)
        cvmOffersAdapter.listener = onClickCvmOfferListener
        cvmOffersRepo.cvmOfferAcceptResult.observe(this, onAcceptCvmOfferResult)

        // Both observers below capture this variable: the cash-back observer overwrites it and the
        // offers observer reads it. Offers that arrived before the id list are shown again.
        var cvmOfferForCashBackList = listOf<Int>()
        cvmOffersRepo.cvmOffersForCashBack.observe(this, Observer {
            cvmOfferForCashBackList = it
            cvmOffersRepo.cvmOffers.value?.let { offers -> cvmOffersRepo.cvmOffers.value = offers }
        })

        cvmOffersRepo.cvmOffers.observe(this, Observer { it ->
            if (it.isNotEmpty()) {
                // Only the campaign with id 42 shows the row, and only when the id list is
                // non-empty; an empty offers emission changes nothing.
                if (cvmOfferForCashBackList.isNotEmpty() && campaign.id == 42) {
                    val filteredCvmOffers:MutableList<CvmOffer> = mutableListOf()
                    // Keeps offers whose offerId string equals an id from the list, in the list's
                    // order. For example, ids [5, 7] with offers "7", "5", "9" give "5", "7"; a
                    // repeated id adds its offer twice.
                    cvmOfferForCashBackList.map { number ->
                        it.map { cvm ->
                            if (cvm.offerId == number.toString()) {
                                filteredCvmOffers.add(cvm)
                            }
                        }
                    }
                    cvmOffersAdapter.items = filteredCvmOffers
                    cvmOffersAdapter.notifyItemsChanged()
                    cvmOffersRecycler.visibility = View.VISIBLE
                    more_btn.visibility = View.VISIBLE
                    // The logged count is the size of all received offers, not of the filtered
                    // list.
                    App.logEvent("Show_CVM_Offers", EventData("Count", it.size))
                } else {
                    more_btn.visibility = View.GONE
                    cvmOffersRecycler.visibility = View.GONE
                }
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_campaign)
        Slidr.attach(this)
        // Extras are asserted non-null, so the activity expects to be started with extras.
        deepLink = intent.extras!!.getBoolean("DeepLink", false)
        initUI()
        if (!deepLink) {
            // Without a deep link, the campaign_id extra holds the Campaign object itself, not an
            // id.
            campaign = intent.extras!!.get("campaign_id") as Campaign
            initCVM(campaign)
            showData(campaign)
        } else loadCampaignById(intent)

        setTitle(R.string.one_news)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the toolbar's home button, acts as back.
        onBackPressed()
        return true
    }
}
