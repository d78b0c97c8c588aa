/*
 * Shows a seasonal animated decoration on the main screen and bursts confetti when it is tapped.
 * init picks today's decor, checks the stored opt-out and a remote flag, and only then does
 * activate start the frame loop and attach the tap and long-press handlers. The Handler reposts
 * showNext every spriteTime milliseconds and advances currentImage, which each decor maps to a
 * drawable. deactivate hides the layout, which ends the loop at its next tick.
 */
package ru.solvanor.beeline_wallet.plugins.decor

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.widget.ImageView
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.plugins.decor.types.BaseDecor
import ru.solvanor.beeline_wallet.plugins.decor.types.ChristmasTreeDecor
import ru.solvanor.beeline_wallet.plugins.decor.types.DummyDecor
import ru.solvanor.beeline_wallet.plugins.decor.types.EightOfMarchDecor
import ru.solvanor.beeline_wallet.plugins.decor.types.FamilyDayDecor
import ru.solvanor.beeline_wallet.plugins.decor.types.HeartDecor
import ru.solvanor.beeline_wallet.plugins.decor.types.MilitaryStarDecor
import ru.solvanor.beeline_wallet.remoteconfig.OnRemoteConfigFetchedListener
import ru.solvanor.beeline_wallet.remoteconfig.RemoteConfigFetcher
import ru.solvanor.beeline_wallet.utils.DialogUtils

class MainPageDecor(activity: Activity) {

    /**
     * Set by init. Any member that reads it before init has run fails with an
     * uninitialized-property error.
     */
    private lateinit var decor: BaseDecor

    private val decorLayout: View
    private val confettiView: KonfettiView
    private val treeView: ImageView

    private var remoteConfig: RemoteConfigFetcher
    private var currentImage = 0

    init {
        remoteConfig = RemoteConfigFetcher()

        decorLayout = activity.findViewById(R.id.new_main_activity_decor_layout)
        confettiView = activity.findViewById(R.id.new_main_activity_confetti_view)
        treeView = activity.findViewById(R.id.new_main_activity_decor_view)
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this object, and that thread must have one.
     */
    private val handler = Handler()

    /**
     * Shows the next frame and reschedules itself only while the layout is visible and the activity
     * is alive, so hiding the layout or closing the activity stops the loop after one more tick.
     */
    private val showNext = Runnable {
        val image = decor.getCurrentImage(currentImage)
        treeView.setImageResource(image)
        currentImage++

        if (decorLayout.visibility == View.VISIBLE && !activity.isFinishing && !activity.isDestroyed) runTimer()
    }

    private fun activate(context: Context) {
        App.logEvent("DECOR_VIEW")

        // The first frame appears only after one spriteTime delay. The layout is made visible
        // below, before that tick checks visibility.
        runTimer()

        treeView.setOnClickListener { onClick(it) }

        decorLayout.visibility = View.VISIBLE

        treeView.setOnLongClickListener {
            DialogUtils.openConfirmDialog(context, R.string.do_not_show_decor_ever) { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deactivate(context)
                }
            }
            true
        }
    }

    /**
     * Hiding the layout stops the frame loop at its next tick, and disable makes isEnabled return
     * false on later launches.
     */
    internal fun deactivate(context: Context) {
        App.logEvent("DECOR_DISABLE")
        decorLayout.visibility = View.GONE

        decor.disable(context)
    }

    /**
     * The first decor whose date window matches wins, so list order settles overlaps.
     */
    private fun findDecorForNow(): BaseDecor {
        val decorList = listOf(
                ChristmasTreeDecor(),
                MilitaryStarDecor(),
                HeartDecor(),
                EightOfMarchDecor(),
                FamilyDayDecor()
        )

        for (i in decorList) {
            if (i.isTimeToShow)
                return i
        }

        // Returned when no window matches. It never reports isTimeToShow, so init stops there. The
        // present windows do not overlap.
        return DummyDecor()
    }

    private fun onClick(v: View) {
        App.logEvent("DECOR_CLICK")

        // Particles start just above the view, from 50 units left of it to 50 units past its right
        // edge. They fly in any direction and fade within 2000 ms, and they stream for 3000 ms in
        // the decor's colors and size.
        confettiView.build()
                .addColors(decor.confettiColors)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.CIRCLE)
                .addSizes(Size(decor.particleSize))
                .setPosition(-50f, confettiView.width + 50f, -50f, -50f)
                .streamFor(300, 3000L)
    }

    private fun runTimer() {
        // Dropping any pending post first keeps a single showNext scheduled, so repeated calls do
        // not speed up the animation.
        handler.removeCallbacks(showNext)
        handler.postDelayed(showNext, decor.spriteTime)
    }

    fun init(context: Context) {

        decor = findDecorForNow()

        if (decor.isTimeToShow && decor.isEnabled(context)) {
            remoteConfig.init()

            // The remote parameter is "show" plus the class's simple name, for example
            // "showChristmasTreeDecor" on 31 December.
            remoteConfig.fetch("show" + decor.getName(), object : OnRemoteConfigFetchedListener {
                override fun onRemoteConfigFetched(param: String, value: String) {
                    // Only the exact string "true" activates. Any error thrown while activating is
                    // swallowed, which leaves the decor hidden.
                    if (value == "true")
                        try {
                            activate(context)
                        } catch (e: Throwable) {}
                }
            })
        }
    }

}
