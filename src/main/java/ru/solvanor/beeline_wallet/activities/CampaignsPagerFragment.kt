/*
 * Shows one campaign as a pager page, working from the whole campaign list and a page index stored
 * in the fragment arguments. newInstance packs those arguments, onCreate reads them back and
 * broadcasts a read event for an unread campaign, and onCreateView fills in the image, text and
 * action views. onCreateView ends in initCVM, which joins two LiveData streams from the offer
 * repository, the cash-back id list and the full offer list, into a horizontal list of matching
 * offers. Tapping an offer opens a dialog whose confirm step asks the repository to accept it; the
 * outcome comes back as an event log and a toast.
 */
package ru.solvanor.beeline_wallet.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOfferDialog
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOffersAdapterForCashBack
import ru.solvanor.beeline_wallet.activities.main.mainpage.cvm.CvmOffersRepo
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.bazinga.MyResult
import ru.solvanor.beeline_wallet.entities.cvm.CvmOffer
import ru.solvanor.beeline_wallet.fragments.DisposableFragment
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.NewsUtil
import ru.solvanor.beeline_wallet.views.toast

class CampaignsPagerFragment : DisposableFragment() {
    /**
     * Index into campaigns, read in onCreate before any view code looks up campaigns[pageNumber].
     */
    private var pageNumber: Int = 0
    private var campaigns: List<Campaign> = ArrayList()

    /**
     * One adapter per fragment instance; each initCVM call attaches it to the newly found
     * RecyclerView.
     */
    private var cvmOffersAdapter = CvmOffersAdapterForCashBack()
    /**
     * Assigned in initCVM; the click listener's acceptOffer call relies on initCVM having run
     * first, which onCreateView ensures.
     */
    private lateinit var cvmOffersRepo: CvmOffersRepo

    private lateinit var cvmOffersRecycler: RecyclerView

    /**
     * The dialog's lambda receives the offer to connect, logs it again and starts acceptOffer,
     * whose outcome arrives through onAcceptCvmOfferResult.
     */
    private val onClickCvmOfferListener = object : OnAdapterItemClickListener<CvmOffer> {
        override fun onAdapterItemClick(item: CvmOffer) {
            val eventMap = arrayOf(EventData("Name", item.title), EventData("Type", item.type))
            App.logEvent("CVM_Offer_Click", *eventMap)

            CvmOfferDialog(requireContext(), item) {
                App.logEvent(
                    "CVM_Offer_Click_Connect",
                    EventData("Name", it.title),
                    EventData("Type", it.type)
                )
                cvmOffersRepo.acceptOffer(it)
            }.show()
        }
    }

    /**
     * The value may be null, so the title and type in the event fall back to empty strings.
     */
    private val onAcceptCvmOfferResult = Observer<MyResult<CvmOffer>> {
        if (it.success) {
            val eventMap = arrayOf(
                EventData("Result", "Success"),
                EventData("Name", it.value?.title ?: ""),
                EventData("Type", it.value?.type ?: "")
            )
            App.logEvent("CVM_Offer_Connect_Result", *eventMap)
            requireActivity().toast(R.string.successfully_connected)
        } else {
            val eventMap = arrayOf(
                EventData("Result", "Fail"),
                EventData("Name", it.value?.title ?: ""),
                EventData("Type", it.value?.type ?: "")
            )
            App.logEvent("CVM_Offer_Connect_Result", *eventMap)
            requireActivity().toast(R.string.cannot_connect)
        }
    }

    /**
     * Set in onCreateView before initCVM, because the cvmOffers observer switches its visibility.
     */
    private lateinit var more_btn: Button

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1; use closes both streams even if a
     * read or write throws.
     */
    private fun copyAssetToFile(assetName: String, file: File) {
        val buf = ByteArray(1024)

        requireActivity().assets.open(assetName).use { input ->
            FileOutputStream(file).use { output ->
                var read = input.read(buf)
                while (read > 0) {
                    output.write(buf, 0, read)
                    read = input.read(buf)
                }
            }
        }
    }

    /**
     * Any existing file is deleted first, so the result is a newly created empty file; if the
     * delete or the create fails, an IOException with no message is thrown.
     */
    private fun createFileInFilesDir(filename: String): File {
        val path = "${requireActivity().filesDir.path}/$filename"
        val file = File(path)

        if (file.exists()) {
            if (!file.delete()) {
                throw IOException()
            }
        }
        if (!file.createNewFile()) {
            throw IOException()
        }

        return file
    }

    private fun createIntentForFile(file: File, intentAction: String): Intent {
        // The authority is the package name plus ".provider", so it must match a FileProvider
        // declared under that name.
        val photoURI = FileProvider.getUriForFile(requireContext(), "${requireActivity().packageName}.provider", file)

        return Intent(intentAction).apply {
            // Gives the app that handles the intent read access to the content Uri; the type is
            // always PDF.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(photoURI, "application/pdf")
        }
    }

    fun initCVM(campaign: Campaign, view: View) {
        cvmOffersRecycler = view.findViewById(R.id.notMainPageCvmOffersRecyclerForCashBack)
        cvmOffersRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        cvmOffersRecycler.adapter = cvmOffersAdapter

        // Gives the repository the fragment's disposables, so its subscriptions are disposed along
        // with the fragment's.
        cvmOffersRepo = CvmOffersRepo(disposables)

        cvmOffersAdapter.listener = onClickCvmOfferListener
        // Observers are bound to the fragment view lifecycle, so they are removed when the view
        // is destroyed.
        cvmOffersRepo.cvmOfferAcceptResult.observe(viewLifecycleOwner, onAcceptCvmOfferResult)
        // A local captured by both observers below; it stays empty until the cash-back id list
        // first arrives.
        var itemsIds: List<Int> = emptyList()
        cvmOffersRepo.cvmOffersForCashBack.observe(viewLifecycleOwner, Observer {
            itemsIds = it
            // Setting the current offer list again makes the cvmOffers observer run with the new
            // ids; nothing happens if no offers have loaded yet.
            cvmOffersRepo.cvmOffers.value?.let { offers -> cvmOffersRepo.cvmOffers.value = offers }
        })
        cvmOffersRepo.cvmOffers.observe(viewLifecycleOwner, Observer {
            // An empty offer list leaves the button and the list as they were.
            if (it.isNotEmpty()) {
                val campaignData = campaigns[pageNumber]
                // Offers are shown only when the cash-back id list has arrived and this page's
                // campaign id is 42; if cvmOffers fires first, the id list's arrival shows them again.
                if (itemsIds.isNotEmpty() && campaignData.id == 42) {
                    val result = ArrayList<CvmOffer>()
                    more_btn.visibility = View.VISIBLE
                    // Ids form the outer loop, so the result follows the id order, and each Int id
                    // is compared as a string; for example, ids [7, 3] and offers "3", "7", "9"
                    // give [offer 7, offer 3]. A repeated id adds its offer twice.
                    for (id in itemsIds) {
                        for (cvm in it) {
                            if (cvm.offerId == id.toString())
                                result.add(cvm)
                        }
                    }
                    cvmOffersAdapter.items = result
                    cvmOffersAdapter.notifyItemsChanged()
                    cvmOffersRecycler.visibility = View.VISIBLE
                    // The logged count is the size of the full offer list, not of result.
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
        // requireArguments throws when the fragment has no arguments, so instances are expected to
        // come from newInstance.
        pageNumber = requireArguments().getInt(ARGUMENT_PAGE_NUMBER)
        // The cast relies on newInstance always storing an ArrayList.
        campaigns = requireArguments().getSerializable(ARGUMENT_CAMPAIGNS) as ArrayList<Campaign>
        val campaignData = campaigns[pageNumber]
        // Nothing here changes isRead, so a re-created page for the same unread campaign
        // broadcasts again.
        if (campaignData.isRead!!.not()) {
            requireActivity().sendBroadcast(Intent("campaign_read_event"))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.campaign_item, container, false)
        val campaignLogo = rootView.findViewById<ImageView>(R.id.campaign_logo)
        val campaignBilboard = rootView.findViewById<ImageView>(R.id.campaign_bilboard)
        val campaignTitle = rootView.findViewById<TextView>(R.id.campaign_title)
        val campaignDescription = rootView.findViewById<TextView>(R.id.campaign_description)
        val campaignGoToServBtn = rootView.findViewById<Button>(R.id.campaign_go_to_service_btn)

        more_btn = rootView.findViewById(R.id.more_btn)
        more_btn.setOnClickListener {
            startActivity(Intent(requireContext(),CashBackRules::class.java))
        }

        val campaign = campaigns[pageNumber]
        // The button is only ever made visible here, so its hidden state must come from the
        // layout.
        if (NewsUtil.hasAction(campaign)) {
            campaignGoToServBtn.visibility = View.VISIBLE
        }
        campaignGoToServBtn.setOnClickListener {
            NewsUtil.newsAction(requireActivity(), campaign)
        }
        Glide
            .with(this).load(campaign.pathSmallImg).into(campaignLogo)
        // The banner is sized to the full device width at a 16:9 ratio; for example, a width of
        // 1080 gives a height of 607.5, truncated to 607.
        val deviceWidth = App.dimens.deviceWidth
        Glide
            .with(this).load(campaign.pathLargeImg)
            .apply(
                RequestOptions().override(
                    deviceWidth,
                    (deviceWidth * 9.0 / 16.0).toInt()
                )
            )
            .centerCrop()
            .into(campaignBilboard)
        campaignTitle.text = campaign.title
        campaignDescription.text = campaign.description
        // Runs last so that more_btn is already set, and receives rootView because getView() is
        // still null inside onCreateView; viewLifecycleOwner already exists at this point.
        initCVM(campaign, rootView)
        return rootView
    }

    companion object {
        const val ARGUMENT_PAGE_NUMBER = "arg_page_number"
        const val ARGUMENT_CAMPAIGNS = "arg_campaigns"

        /**
         * Copies the list into an ArrayList so it can be stored as a Serializable; page must be a
         * valid index into it, or every campaigns[pageNumber] lookup throws.
         */
        fun newInstance(campaigns: List<Campaign>, page: Int): CampaignsPagerFragment {
            val fragment = CampaignsPagerFragment()
            val args = Bundle()
            args.putInt(ARGUMENT_PAGE_NUMBER, page)
            args.putSerializable(ARGUMENT_CAMPAIGNS, ArrayList(campaigns))
            fragment.arguments = args
            return fragment
        }
    }
}
