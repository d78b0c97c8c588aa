/*
 * Plays a layout animation resource on a RecyclerView or a ViewPager2. Each method loads the
 * animation, installs it on the view and schedules it, so it runs on the view's next layout pass
 * rather than at once.
 */
package ru.solvanor.beeline_wallet.utils

import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

object RecyclerAnimation {

    fun startAnimation(recyclerView: RecyclerView, animationResource: Int) {
        val layoutAnim = AnimationUtils.loadLayoutAnimation(
            recyclerView.context,
            animationResource
        )
        recyclerView.layoutAnimation = layoutAnim
        recyclerView.scheduleLayoutAnimation()
    }

    fun startPager2Animation(recyclerView: ViewPager2, animationResource: Int) {
        val layoutAnim = AnimationUtils.loadLayoutAnimation(
            recyclerView.context,
            animationResource
        )
        recyclerView.layoutAnimation = layoutAnim
        recyclerView.scheduleLayoutAnimation()
    }
}
