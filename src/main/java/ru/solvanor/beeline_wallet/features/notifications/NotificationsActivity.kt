/*
 * Screen that lists the notifications passed in through its intent and lets the user swipe back
 * with Slidr. The UI is built first, then a repo that reads the intent; the repo's LiveData fills
 * the adapter and refreshes the menu. Starting the screen marks every loaded notification read on
 * the server. The delete-all menu item empties the list.
 */
package ru.solvanor.beeline_wallet.features.notifications

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import com.r0adkll.slidr.Slidr
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

class NotificationsActivity : ToolbarActivity(), OnAdapterItemClickListener<Notification> {

    private lateinit var adapter: NotificationsAdapter
    private lateinit var repo: NotificationsRepo

    private fun initRepo() {
        repo = NotificationsRepo(intent, disposables, App.getUmaiAPI())
        repo.notifications.observe(this) {
            adapter.items = it
            adapter.notifyItemsChanged()
            // The menu is rebuilt here so that onPrepareOptionsMenu can show or hide delete-all
            // for the new item count.
            invalidateOptionsMenu()
        }
    }

    private fun initUI() {
        adapter = NotificationsAdapter()
        adapter.listener = this
        findViewById<RecyclerView>(R.id.notificationsRecyclerView).apply {
            adapter = this@NotificationsActivity.adapter
        }
        adapter.recyclerView = findViewById(R.id.notificationsRecyclerView)
        adapter.emptyElementsView = findViewById(R.id.emptyView)
        adapter.progressView = findViewById(R.id.progressView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        Slidr.attach(this)
        // initUI must run before initRepo, because the repo observer writes to the adapter.
        initUI()
        initRepo()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.notifications_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete_all) {
            App.logEvent("Clear_All_Notifications")
            // The adapter rows are replaced by the repo observer when the emptied list arrives.
            repo.removeAll()
            adapter.notifyItemsChanged()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Delete-all is shown only while the list has rows, for example hidden at 0 and shown at
        // 3.
        menu?.findItem(R.id.action_delete_all)?.isVisible = adapter.itemCount > 0
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back to the screen sends the read request again.
        repo.makeAllRead()
    }

    override fun onAdapterItemClick(item: Notification) {

    }


}
