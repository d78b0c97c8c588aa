package ru.solvanor.beeline_wallet.newsandnotifications

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.solvanor.beeline_wallet.tabfragments.CampaignsFragment

class NewsAndNotificationsAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int = 2

    lateinit var listener: NewsAndNotificationsActivity
    var position: Int? = null


    override fun createFragment(position: Int): Fragment {
        return when(position) {
            0 -> {NotificationsFragment()}
            else -> {val fragment = CampaignsFragment()
                fragment.position = this.position
                fragment.listener = listener
            fragment}
        }
    }
}
