/*
 * Adapts a lambda to Animation.AnimationListener. Only onAnimationEnd forwards the animation to
 * the callback, and the start and repeat events are ignored.
 */
package ru.solvanor.beeline_wallet.listeners

import android.view.animation.Animation

class OnAnimationEndListener(
    private val animationCallback: (animation: Animation) -> Unit
) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) = animationCallback(animation)

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
