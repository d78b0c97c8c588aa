/*
 * A floating action button that hides itself with an animation when a chosen view scrolls down and
 * shows itself again when that view scrolls back up. The caller passes the scrolling view to
 * setScrollingView, which installs a scroll listener on API 23 and later. The listener and the
 * isVisible flag work together so each animation runs once per change of direction.
 */
package ru.solvanor.beeline_wallet.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ru.solvanor.beeline_wallet.R

class AnimatedFloatingActionButton : FloatingActionButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    private lateinit var scrollingView: View
    private var isVisible: Boolean = true

    fun setScrollingView(view: View) {
        scrollingView = view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                if (scrollY - 20 > oldScrollY && isVisible) {
                    // down
                    val anim = AnimationUtils.loadAnimation(view.context, R.anim.fab_hide)
                    isVisible = false
                    startAnimation(anim)
                }
                // A move of more than 20 pixels is needed in either direction: scrollY 150 against
                // 120 hides the button, while 130 against 120 does nothing.
                if (scrollY + 20 < oldScrollY && !isVisible) {
                    // up
                    val anim = AnimationUtils.loadAnimation(view.context, R.anim.fab_show)
                    isVisible = true
                    startAnimation(anim)
                }
            }
        }
    }
}
