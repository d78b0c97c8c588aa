/*
 * Displays one gift whose title, description and type arrive as intent extras, and lets the user
 * either return to the main screen or share a screenshot of the gift. onCreate binds the views
 * first, then getIntentData fills the fields and calls showGift, then setupListeners wires the two
 * buttons. The gift type string selects which placeholder picture is shown. Sharing renders the
 * root layout to a bitmap, stores it as an image and hands its Uri to a system chooser.
 */
package ru.solvanor.beeline_wallet.activities.new_year_gift

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.new_year_event.NewYearGift
import ru.solvanor.beeline_wallet.utils.ImageUtils

class NewYearGiftActivity : ToolbarActivity() {

    private var okButton: Button? = null
    private var shareButton: Button? = null
    private var newYearGiftRootView: ConstraintLayout? = null

    /**
     * The three fields start as empty strings but become null when the matching extra is absent,
     * because getStringExtra returns null for a missing key.
     */
    private var giftTitle: String? = ""
    private var giftDescription: String? = ""
    private var giftType: String? = ""

    /**
     * Only a non-empty extras bundle fills the fields and shows the gift; without one the views
     * keep their layout defaults and showGift never runs.
     */
    private fun getIntentData() {
        intent?.extras?.let {
            if (!it.isEmpty) {
                giftTitle = intent.getStringExtra("GIFT_TITLE")
                giftType = intent.getStringExtra("GIFT_TYPE")
                giftDescription = intent.getStringExtra("GIFT_DESCRIPTION")
                showGift()
            }
        }
    }

    private fun setupListeners() {
        okButton?.setOnClickListener {
            val intent = Intent(this, NewMainActivity::class.java)
            startActivity(intent)
            // finish removes this screen so Back from the main screen does not return to the gift.
            finish()
        }

        shareButton?.setOnClickListener {
            shareWithGift()
        }
    }

    private fun shareWithGift() {
        // When no bitmap is produced, nothing is shared and no event is logged.
        val bitmap = ImageUtils.getBitmapFromView(newYearGiftRootView as View)
        val uri: Uri?

        if (bitmap != null) {
            // API 19 and below use getImagePath, later versions use saveImage; either result
            // becomes the EXTRA_STREAM of the share intent.
            uri = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                ImageUtils.getImagePath(this, bitmap)
            } else {
                ImageUtils.saveImage(this, bitmap)
            }

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/png"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.new_year_present_from_balance))
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))

            App.logEvent("Share_Gift")
        }
    }

    private fun showGift() {
        findViewById<TextView>(R.id.new_year_title).text = giftTitle
        findViewById<TextView>(R.id.new_year_title).animate().start()

        findViewById<TextView>(R.id.new_year_description).text = giftDescription

        // The extra is compared with enum names, so "PHONE" selects the phone picture, and a null
        // or unknown value falls through to the generic gift picture.
        if (giftType == NewYearGift.GiftType.PREDICTION.name) {
            findViewById<ImageView>(R.id.new_year_image).setImageResource(R.drawable.new_year_cake_placeholder)
        } else if (giftType == NewYearGift.GiftType.PHONE.name) {
            findViewById<ImageView>(R.id.new_year_image).setImageResource(R.drawable.new_year_phone_placeholder)
        } else {
            findViewById<ImageView>(R.id.new_year_image).setImageResource(R.drawable.new_year_gift_placeholder)
        }

        okButton?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_year_gift)

        okButton = findViewById(R.id.new_year_ok_button)
        newYearGiftRootView = findViewById(R.id.new_year_gift_root_view)
        shareButton = findViewById(R.id.new_year_share_button)

        // Must follow the findViewById calls, because showGift makes okButton visible and would
        // find it still null otherwise.
        getIntentData()
        setupListeners()
    }
}
