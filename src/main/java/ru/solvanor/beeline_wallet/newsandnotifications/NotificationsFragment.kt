/*
 * Shows the user's notifications in a list and marks them as read on the server. onCreateView
 * builds the views and wires the adapter. The view model's notifications feed the adapter and are
 * copied into notificationList, and the observer registered in onStart sends every list that
 * reaches notificationList to makeAllRead. Tapping a row opens a deep link built from the item's
 * page fields.
 */
package ru.solvanor.beeline_wallet.newsandnotifications

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.Notification
import ru.solvanor.beeline_wallet.listeners.NotificatonsListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil

class NotificationsFragment : Fragment(), OnAdapterItemClickListener<Notification> {
    private var refresher: SwipeRefreshLayout? = null
    private lateinit var viewModel: NotificationsViewModel
    private lateinit var adapter: NotificationsAdapter

    private lateinit var notificationsRecycler: RecyclerView
    private lateinit var progress: ProgressBar
    private lateinit var notsEmpty: TextView

    lateinit var listener: NotificatonsListener

    fun init(view: View) {
        progress = view.findViewById(R.id.progress)
        notsEmpty = view.findViewById(R.id.notificationsEmptyView)
        // Scoped to the fragment, not its view, so a recreated view gets the same view model and
        // its already loaded list instead of a new request.
        viewModel = ViewModelProvider(this).get(NotificationsViewModel::class.java)
        adapter = NotificationsAdapter()
        adapter.listener = this

        notificationsRecycler = view.findViewById(R.id.fragment_list_of_nots_recycler)
        adapter.recyclerView = notificationsRecycler

        initWM()
        notificationsRecycler.layoutManager = LinearLayoutManager(context)
        notificationsRecycler.adapter = adapter
    }


    fun initWM() {
        viewModel.let {
            // Observing with the view's lifecycle as owner removes this observer when the
            // fragment's view is destroyed.
            it.notifications.observe(viewLifecycleOwner, {
                adapter.items = it
                // Copying the list here is what triggers the mark-as-read call registered in
                // onStart.
                viewModel.notificationList.value = it
                adapter.notifyItemsChanged()
                // The progress bar is hidden on any emitted list, including the empty list the
                // repo sets after a failed request.
                progress.visibility = View.GONE
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.notifications_fragment, container, false)
        init(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Every list that reaches notificationList, including reloads, is sent to the server as
        // read. The observer of an earlier start is removed first, so each start sends it once.
        viewModel.notificationList.removeObservers(this)
        viewModel.notificationList.observe(this, {
            viewModel.makeAllRead(it)
        })
    }

    override fun onAdapterItemClick(item: Notification) {
        // For an item with page news and pageId 5, the link path becomes /news/5/ under the fixed
        // host, and inner = true is passed through to DeepLinkUtil.
        DeepLinkUtil.processDeepLink(
            Uri.parse("https://balance.kg/" + item.page + "/" + item.pageId + "/"),
            requireContext(),
            inner = true
        )
    }

}
