/*
 * Lets the user preview and save the main-page background. onCreate builds the views and adapter,
 * then creates the repo and observes its three LiveData values to fill the list, mark the saved
 * row and show the preview. Tapping a row shows it in the preview and records it as previewedBg.
 * The save button stores the previewed background, turns off the holiday override, broadcasts the
 * change and closes the screen.
 */
package ru.solvanor.beeline_wallet.features.settings.bg

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.balance.commons.logger.EventData

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.BackgroundImage
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.views.toast

class ChangeBackgroundActivity : ToolbarActivity(), OnAdapterItemClickListener<BackgroundImage> {

    private lateinit var repo: MainPageBackgroundRepo
    private lateinit var backgroundsAdapter: BackgroundsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_background)
        // This order is required: the observers set up in initRepo write to the lateinit
        // backgroundsAdapter, which only initUI assigns.
        initUI()
        initRepo()
    }

    override fun onAdapterItemClick(item: BackgroundImage) {
        // The preview is set at once here, and set again when the previewedBg observer gets the
        // posted value.
        findViewById<ImageView>(R.id.previewMainBgImage).setImageResource(item.image)
        repo.onPreviewChange(item)
    }

    private fun initRepo() {
        repo = MainPageBackgroundRepo(this)
        // The repo posts its values in its constructor, so these observers get the list, the saved
        // background and the preview once the activity is started.
        repo.backgrounds.observe(this, Observer {
            backgroundsAdapter.items = it
            backgroundsAdapter.notifyItemsChanged()
        })
        repo.savedBg.observe(this, Observer {
            backgroundsAdapter.savedBg = it
            backgroundsAdapter.notifyItemsChanged()
        })
        // Initially shows the cached, or holiday, background that the repo posted as the preview.
        repo.previewedBg.observe(this, Observer {
            findViewById<ImageView>(R.id.previewMainBgImage).setImageResource(it.image)
        })
    }

    private fun initUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<LinearLayout>(R.id.previewBounds).clipToOutline = true
        }

        backgroundsAdapter = BackgroundsAdapter().apply {
            listener = this@ChangeBackgroundActivity
        }

        findViewById<RecyclerView>(R.id.backgroundsRecyclerView).apply {
            adapter = backgroundsAdapter
            layoutManager = LinearLayoutManager(this@ChangeBackgroundActivity, LinearLayoutManager.HORIZONTAL, false)
        }

        findViewById<Button>(R.id.saveBackgroundBtn).setOnClickListener {
            saveSelectedBg()
        }
    }

    private fun saveSelectedBg() {
        // The default entry is a fallback used only for the name in the logged event.
        val bg = repo.previewedBg.value ?: BackgroundImage("default", R.drawable.bg_image, R.drawable.bg_image)
        App.logEvent("Change_Main_Background", EventData("Bg", bg.name))

        repo.saveSelectedBg(this, repo.previewedBg.value!!)

        toast(this, R.string.background_saved)
        // Disabling the holiday override makes later reloadSavedBg calls return the user's choice
        // instead of forcing christmas_bg.
        CacheHelper.setChristmasBgDisabled(this)
        // Other components that listen for this action can reload the main-page background.
        sendBroadcast(Intent("balance.kg.background_changed_event"))
        finish()
    }

}
