package ru.solvanor.beeline_wallet.newsandnotifications

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.listeners.NewsAndNotificationsListener

class NewsAndNotificationsActivity : ToolbarActivity(), NewsAndNotificationsListener  {


    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    lateinit var adapter: NewsAndNotificationsAdapter
    var countOfNotification = 0
    var countOfCampaign = 0
    var isCampaign = false
    private val readNewsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            --countOfCampaign
        }
    }

    private fun registerReceivers() {
        registerReceiver(readNewsReceiver, IntentFilter("campaign_read_event"))
    }


    fun layoutMediator(){
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy{tab, position ->
            when(position){
                0 -> {
                    tab.setCustomView(R.layout.badged_tab)
                    tab.setText(R.string.notifications)
                    if (tab.customView != null) {
                        val tabView: View = tab.customView!!
                        val badgeCotainer = tabView.findViewById<View>(R.id.badgeCotainer)
                        if (countOfNotification > 0) {
                            val badgeText =
                                tab.customView!!.findViewById<View>(R.id.badge) as TextView
                            badgeText.text = countOfNotification.toString()
                            badgeText.setTextColor(Color.parseColor("#000000"))
                            badgeText.setTypeface(badgeText.typeface, Typeface.BOLD)
                            badgeCotainer.visibility = View.VISIBLE
                        } else {
                            badgeCotainer.visibility = View.GONE
                        }
                    }
                    viewPager.setCurrentItem(tab.position, true)
                }
                else -> {
                    tab.setText(R.string.news)
                    tab.setCustomView(R.layout.badged_tab)
                    if (tab.customView != null) {
                        val tabView: View = tab.customView!!
                        val badgeCotainer = tabView.findViewById<View>(R.id.badgeCotainer)
                        if (countOfCampaign > 0) {
                            val badgeText =
                                tab.customView!!.findViewById<View>(R.id.badge) as TextView
                            badgeText.text = countOfCampaign.toString()
                            badgeCotainer.visibility = View.VISIBLE
                        } else {
                            badgeCotainer.visibility = View.GONE
                        }
                    }
                }
            }

        }).attach()
        if(isCampaign) viewPager.setCurrentItem(1)

    }



    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_news_and_notifications)
        val position = intent.extras!!.getInt("Position", 0)
        registerReceivers()
        if (position == 0){
            val notifications: List<Notification> = intent.extras!!.get("Notifications") as List<Notification>
            val campaigns: List<Campaign> = intent.extras!!.get("Campaigns") as List<Campaign>
            for (notification in notifications){
                if(!notification.read) ++countOfNotification
            }
            for (campaign in campaigns){
                if(!campaign.isRead!!) ++countOfCampaign
            }
        }
            viewPager = findViewById(R.id.viewPager)
            tabLayout = findViewById(R.id.tab_not)
        setTitle(R.string.notifications)
        adapter = NewsAndNotificationsAdapter(this)
        adapter.listener = this@NewsAndNotificationsActivity
        viewPager.adapter = adapter
        }

    override fun onNewClick(campaign: Campaign) {
        val api = App.getWalletAPI(applicationContext)
        disposables.add(api.campaignsAsRead(campaign.id)
                                .compose(ObserveOnMainThread())
                                .subscribe({}, {}))
        this@NewsAndNotificationsActivity.isCampaign = true
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(readNewsReceiver)
    }

    override fun onResume() {
        super.onResume()
        layoutMediator()
        isCampaign = false
    }

    override fun isCampaign() {
        viewPager.setCurrentItem(1, true)
    }

    }
