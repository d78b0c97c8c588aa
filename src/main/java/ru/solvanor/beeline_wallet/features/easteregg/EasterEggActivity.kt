/*
 * Plays a one-off logo animation and then closes itself. onCreate inflates the layout, and initUI
 * finds the logo and starts a combined rotate-and-scale animation on it. The animation's listener
 * makes the logo visible when it starts and finishes the activity, with no transition, when it
 * ends.
 */
package ru.solvanor.beeline_wallet.features.easteregg

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation

import androidx.appcompat.app.AppCompatActivity

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.extensions.setVisible

class EasterEggActivity : AppCompatActivity() {

    private lateinit var easterEggLogo: View

    private fun initUI() {
        easterEggLogo = findViewById(R.id.easterEggLogo)

        // Passing false lets each child keep its own interpolator and timing instead of sharing
        // the set's.
        val animationSet = AnimationSet(false)

        // A pivot of 0.5 relative to the parent on both axes turns the logo around the parent's
        // centre.
        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f).apply {
            interpolator = LinearInterpolator()
            duration = 500
            repeatMode = Animation.RESTART
            // A repeatCount of 4 gives five 500 ms turns, 2500 ms in all.
            repeatCount = 4
        }

        animationSet.addAnimation(rotateAnimation)

        val scaleAnimation = ScaleAnimation(0.01f, 2f, 0.01f, 2f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f).apply {
            interpolator = LinearInterpolator()
            // One reverse repeat makes it grow from 1% to double size in 1000 ms and shrink back
            // over another 1000 ms; fillAfter keeps the final frame.
            repeatCount = 1
            duration = 1000
            repeatMode = Animation.REVERSE
            fillAfter = true
        }

        animationSet.addAnimation(scaleAnimation)

        animationSet.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
                easterEggLogo.setVisible(true)
            }

            override fun onAnimationEnd(animation: Animation?) {
                finish()
                // Passing 0, 0 removes the closing transition, so the screen disappears at once.
                overridePendingTransition(0, 0)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        easterEggLogo.startAnimation(animationSet)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_easter_egg)
        initUI()
    }
}
