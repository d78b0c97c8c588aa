/*
 * Animates a CardView's elevation between 4 and 0 over 500 ms, so the toolbar shadow fades in or
 * out smoothly instead of jumping.
 */
package ru.solvanor.beeline_wallet.utils

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import androidx.cardview.widget.CardView

/**
 * Класс для создания часто используемых анимаций
 */
object AnimationManager {

    /**
     * Анимирует появление/исчезновение тени toolbar
     */
    @SuppressLint("NewApi")
    fun animateToolbarElevation(animateOut: Boolean, cardView: CardView) {
        val fromElevation = if (animateOut) 4f else 0f
        val toElevation = if (animateOut) 0f else 4f
        ValueAnimator.ofFloat(fromElevation, toElevation).setDuration(500).apply {
            startDelay = 0
            addUpdateListener {
                // Each frame writes the current interpolated float onto the card, so the shadow
                // changes continuously.
                cardView.cardElevation = it.animatedValue as Float
            }
        }.start()
    }
}
