/*
 * Drives the main page's campaign carousel. init wires a ViewPager2 to NewCampaingsBlockAdapter,
 * updateCampaigns feeds it data, and invalidate shows or hides the block. A Handler advances the
 * pager automatically. Each page change, each reattach and init itself restart that countdown, and
 * detaching cancels it. Item clicks reach this class as the adapter's listener and go on to
 * CampaignsBlockListener. init must run before updateCampaigns or invalidate, because pager,
 * adapter and bg are lateinit. The nested fragment and FragmentStatePagerAdapter build the same
 * item layout as pages, from a serialized Campaign argument.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.campaigns

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.views.phoenix.util.Utils

class CampaignsBlock(val listener: CampaignsBlockListener): OnAdapterItemClickListener<Campaign> {

    lateinit private var pager: ViewPager2
    lateinit private var adapter: NewCampaingsBlockAdapter
    /**
     * Replaced by updateCampaigns; its size drives the wrap-around in slideToNext and the
     * visibility check in invalidate.
     */
    private var campaigns = listOf<Campaign>()
    lateinit var context: Context
    lateinit private var bg: View
    /**
     * Delay between automatic page advances, 5 seconds.
     */
    private val RUN_EVERY_MILLIS: Long = 5000

    /**
     * Handler() binds to the looper of the thread that creates the block, so the block must be
     * created on a thread that has one.
     */
    private val handler = Handler()
        // Advances the pager to the next campaign, wrapping around to the first one
        private val slideToNext = Runnable {
            // With 3 campaigns, item 2 gives 3, which wraps to 0. The runnable does not repost
            // itself: onPageSelected starts the next countdown, and it fires only when the page
            // actually changes. With a single campaign, the loop therefore stops after one tick.
            var next = pager.currentItem + 1
            if (next >= campaigns.size) {
                next = 0
            }
            if (!campaigns.isEmpty()) {
                pager.setCurrentItem(next, true)
            }
        }

    private fun runTimer() {
        // Removing first keeps at most one advance pending; otherwise repeated page changes would
        // stack callbacks and advance faster than every 5 seconds.
        handler.removeCallbacks(slideToNext)
        handler.postDelayed(slideToNext, RUN_EVERY_MILLIS)
    }

    fun init(view: View, fm: FragmentManager, context: Context) {
        this.context = context
        bg = view.findViewById(R.id.new_main_page_fragment_campaigns_block)
        pager = view.findViewById(R.id.new_main_page_fragment_campaigns_block_pager)

        adapter = NewCampaingsBlockAdapter()
        adapter.listener = this

        pager.adapter = adapter
        pager.clipToPadding = false
        pager.clipChildren = false
        // Keeps up to 3 pages on each side laid out, so the neighbor showing through the right
        // padding is already drawn.
        pager.offscreenPageLimit = 3
        // Converts 85 dp to pixels and adds 0.5 to round. At density 2.0 this gives 170.5, which
        // truncates to 170. Since clipToPadding is off, the next card peeks into this right
        // padding.
        val pxValue = 85 * context.resources.displayMetrics.density
        pager.setPadding(0, 0, (pxValue + 0.5f).toInt(), 0)

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Fires for swipes and automatic advances alike, so a manual swipe also resets the
            // countdown.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                runTimer()
            }
        })

        var transformer = CompositePageTransformer()
        // MarginPageTransformer takes pixels, so this is a 16 px gap between pages.
        transformer.addTransformer(MarginPageTransformer(1*16))
        pager.setPageTransformer(transformer)
        // Stops the auto-advance while the pager is off screen and restarts it when it returns.
        pager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                runTimer()
            }

            override fun onViewDetachedFromWindow(v: View) {
                handler.removeCallbacks(slideToNext)
            }
        })
        runTimer()
    }

    /**
     * Hides the block when there are no campaigns. It shows the block only while the current index
     * lies inside the list; otherwise visibility stays as it was.
     */
    fun invalidate() {
        if (campaigns.isEmpty()) {
            bg.visibility = View.GONE
        } else if (pager.currentItem < campaigns.size) {
            bg.visibility = View.VISIBLE
        }
    }

    /**
     * The adapter gets its own copy through toList, and every item is redrawn. Visibility is not
     * updated here, so invalidate must be called separately.
     */
    fun updateCampaigns(campaigns: List<Campaign>) {
        this.campaigns = campaigns
        adapter.items = campaigns.toList()
        adapter.notifyDataSetChanged()
    }


    /**
     * Forwards item clicks; long clicks keep the interface's default behavior.
     */
    override fun onAdapterItemClick(item: Campaign) {
        listener.onCampaignClick(item)
    }

    override fun onAdapterItemLongClick(item: Campaign): Boolean {
        return super.onAdapterItemLongClick(item)
    }


    class CampaignBlockItemFragment : Fragment() {
        var listener: View.OnClickListener? = null

        private fun makeGradient(campaign: Campaign): Drawable {
            var drawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    Color.parseColor(campaign.bgColorStart),
                    Color.parseColor(campaign.bgColorEnd)
                )
            )
            // Uses the fragment's own context to convert the 10 dp radius.
            drawable.cornerRadius = Utils.convertDpToPixel(context, 10)
            return drawable
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(R.layout.campaings_block_item, container, false)

            view.setOnClickListener(listener)

            val image: ImageView = view.findViewById(R.id.campaigns_block_item_image)
            val title: TextView = view.findViewById(R.id.campaigns_block_item_title)
            val subtitle: TextView = view.findViewById(R.id.campaigns_block_item_subtitle)
            val bg: View = view.findViewById(R.id.campaigns_block_item_bg)

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bg.outlineProvider = ViewOutlineProvider.BACKGROUND
                bg.clipToOutline = true
            }

            // requireArguments throws IllegalStateException when no arguments were set, and the
            // cast fails if "campaign" is missing or not a Campaign.
            val campaign = requireArguments().get("campaign") as Campaign
            Glide.with(requireActivity()).load(campaign.pathSmallImg).into(image)
            title.text = campaign.shortTitle
            subtitle.text = campaign.title
            bg.background = makeGradient(campaign)

            return view
        }

    }

    /**
     * Creates one page fragment per position, passing each the shared click listener and its
     * Campaign; the page count follows the campaigns list.
     */
    class CampaignsBlockAdapter(fm: FragmentManager, listener: View.OnClickListener) : FragmentStatePagerAdapter(fm) {
        var listener = listener
        var campaigns = listOf<Campaign>()

        override fun getCount(): Int {
            return campaigns.size
        }

        override fun getItem(i: Int): Fragment {
            val f = CampaignBlockItemFragment()
            f.listener = listener
            val args = Bundle()
            // putSerializable needs Campaign to be Serializable, and get(i) throws when i is past
            // the end of campaigns.
            args.putSerializable("campaign", campaigns.get(i))
            f.arguments = args
            return f
        }
    }
}
