/*
 * Shows the about-app screen with swipe-to-dismiss attached, and counts taps on the version block
 * so that repeated taps open a hidden screen without a transition animation.
 */
package ru.solvanor.beeline_wallet.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.r0adkll.slidr.Slidr

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.features.easteregg.EasterEggActivity

class AboutBalanceActivity : ToolbarActivity() {

    private lateinit var versionBlock: View
    /**
     * Because counting starts at 1, the tenth tap raises this to 11 and fires; the reset to 0
     * means every later launch needs eleven taps.
     */
    private var counter = 1;

    private fun initUI() {

        versionBlock = findViewById(R.id.versionBlock)

        // Tapping the version block more than ten times opens the easter egg
        versionBlock.setOnClickListener {
            counter++
            if (counter > 10) {
                counter = 0
                launchEasterEgg()
            }
        }
    }

    private fun launchEasterEgg() {
        val intent = Intent(this, EasterEggActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_balance)
        Slidr.attach(this)
        setTitle(R.string.about_app)
        // initUI runs after setContentView because findViewById needs the inflated layout.
        initUI()
    }
}
