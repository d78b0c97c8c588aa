/*
 * Adapts a lambda to Animation.AnimationListener that runs only when the animation starts, while
 * end and repeat events do nothing. The callback is a public property.
 */
package ru.solvanor.beeline_wallet.listeners

import android.view.animation.Animation

class OnAnimationStartListener (
    val animationCallback: (animation: Animation) -> Unit
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) = animationCallback(animation)
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}
