/*
 * Lists cached push messages, newest unread one first. Each time the screen starts it rereads the
 * cache, opens the first message if it is unread, then marks every message viewed and saves the
 * list back. The delete menu item asks for confirmation, then saves an empty list and reloads.
 * initUI in onCreate must run before onStart, because loadMessages uses the adapter.
 */
package ru.solvanor.beeline_wallet.activities

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.r0adkll.slidr.Slidr

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.PushMessagesAdapter
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.PushMessage
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DialogUtils

class ViewPushesActivity : ToolbarActivity(), OnAdapterItemClickListener<PushMessage> {

    private lateinit var recycler: RecyclerView
    private lateinit var adapter: PushMessagesAdapter

    /**
     * Reloading after the save makes the adapter show the now-empty list.
     */
    private fun clearAll() {
        CacheHelper.savePushMessages(this, emptyList())
        loadMessages()
    }

    private fun initUI() {
        recycler = findViewById(R.id.activity_view_pushes_recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = PushMessagesAdapter()
        adapter.listener = this
        recycler.adapter = adapter
    }

    /**
     * Messages are shown first and marked viewed only afterwards. With [A unread, B viewed], A's
     * dialog opens, both are saved as viewed, and the next start opens nothing.
     */
    private fun loadMessages() {
        val messages = CacheHelper.getPushMessages(this)
        adapter.items = messages
        adapter.notifyItemsChanged()

        // Only the first message is checked, so an unread message further down the list is marked
        // viewed without being opened.
        if (messages.isNotEmpty() && !messages.first().viewed) {
            onAdapterItemClick(messages.first())
        }

        for (m in messages) {
            m.viewed = true
        }
        CacheHelper.savePushMessages(this, messages)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setTitle, since it initializes the toolbar that setTitle writes to.
        setContentView(R.layout.acitivty_view_pushes)
        Slidr.attach(this)
        setTitle(R.string.messages)
        initUI()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        MenuInflater(this).inflate(R.menu.pushes_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            // clearAll runs only from the dialog's click listener, not directly when the item is
            // tapped.
            DialogUtils.openConfirmDialog(this, R.string.are_you_sure_to_clear_messages, DialogInterface.OnClickListener { _, which -> if (which == DialogInterface.BUTTON_POSITIVE) clearAll() })
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every start rather than once in onCreate, so returning to the screen picks up newly
     * cached messages.
     */
    override fun onStart() {
        super.onStart()
        loadMessages()
    }

    override fun onAdapterItemClick(item: PushMessage) {
        DialogUtils.showAlertDialog(this, item.title, item.text)
    }
}
