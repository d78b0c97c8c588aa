/*
 * Shows the user's active sessions and lets them close any session except the current one.
 * onCreate calls initUI, which starts the sessions request and a limits request and then shows the
 * progress dialog. onSuccess puts the current session in a fixed header view and passes the other
 * sessions to the adapter. Tapping a row opens a confirm dialog, whose onConfirm calls
 * closeSession. closeSession stores the session in selectedSession, so the success handler can
 * remove that row. Any load failure shows a toast and finishes the activity.
 */
package ru.solvanor.beeline_wallet.features.sessions

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.r0adkll.slidr.Slidr
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.user.ActiveSession
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.views.toast

class ActiveSessionsActivity: ToolbarActivity(), OnAdapterItemClickListener<ActiveSession> {

    private lateinit var adapter: ActiveSessionsAdapter
    private lateinit var progress: CustomProgressFragmentDialog
    /**
     * Set before each close request and read by onSessionCloseSuccess to find the row to remove; a
     * later click overwrites it.
     */
    private var selectedSession: ActiveSession? = null

    private fun closeSession(session: ActiveSession) {
        selectedSession = session
        apiCall(App.getUmaiAPI().closeSession(session.sessionId)
            .compose(ObserveOnMainThread())
            .subscribe({
                selectedSession = session
                onSessionCloseSuccess(it)
            }, {
                onSessionCloseError(it)
            }))
    }

    /**
     * Builds a new ArrayList that holds every session except the current one.
     */
    private fun excludeCurrentSession(data: List<ActiveSession>) = data.filterTo(ArrayList()) { !it.current }

    /**
     * Returns the first session flagged current, or null; onSuccess treats null as a load failure.
     */
    private fun getCurrentSession(data: List<ActiveSession>): ActiveSession? {
        for (session in data) {
            if (session.current) {
                return session
            }
        }
        return null
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this, false)
        adapter = ActiveSessionsAdapter()
        adapter.listener = this
        findViewById<RecyclerView>(R.id.activeSessionsRecycler).adapter = adapter

        apiCall(App.getUmaiAPI().activeSessions
            .compose(ObserveOnMainThread())
            .subscribe({
                onSuccess(it)
            }, { onError(it) }))

        // limits are requested, the result is ignored
        apiCall(App.getUmaiAPI().limits
                .compose(ObserveOnMainThread())
                .subscribe({}, {}))

        // onSuccess and onError dismiss this dialog; the limits request never touches it.
        progress.show()
    }

    private fun onError(e: Throwable) {
        progress.dismiss()
        toast(this, R.string.cannot_load_active_sessions)
        finish()
    }

    private fun onSessionCloseError(e: Throwable) {
        toast(this, R.string.unable_to_close_this_session)
    }

    private fun onSessionCloseSuccess(response: Response<ResponseModel<String>>) {
        // Success needs an HTTP 2xx reply and a SUCCESS status in the body; anything else goes to
        // onSessionCloseError.
        if (response.isSuccessful && response.body()?.status == ServerStatus.SUCCESS) {
            val sessions = ArrayList<ActiveSession>()
            for (activeSession in adapter.items) {
                // Keeps every row whose id differs from the closed one, e.g. ids [a, b, c] after
                // closing b leave [a, c].
                if (activeSession.sessionId != selectedSession?.sessionId) {
                    sessions += activeSession
                }
            }
            adapter.items = sessions
            adapter.notifyItemsChanged()

            toast(this, R.string.session_closed_successfully)
        } else {
            onSessionCloseError(Exception())
        }
    }

    private fun onSuccess(response: Response<ResponseModel<List<ActiveSession>>>) {
        progress.dismiss()
        // A non-2xx reply or a missing data list counts as a load failure.
        if (!response.isSuccessful || response.body()?.data == null) {
            onError(Exception())
            return
        }
        adapter.items = excludeCurrentSession(response.body()!!.data)
        adapter.notifyItemsChanged()

        val currentSession = getCurrentSession(response.body()!!.data)
        if (currentSession != null) {
            // Binds the layout's currentSession view through the row view holder, passing true
            // where list rows pass false.
            val currSessionViewHolder = ActiveSessionViewHolder(view = findViewById(R.id.currentSession), listener = adapter)
            currSessionViewHolder.bind(currentSession, true)
            currSessionViewHolder.itemView.visibility = View.VISIBLE
        } else {
            onError(Exception())
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sessions)
        // Slidr attaches swipe-to-dismiss to the activity before the UI is built.
        Slidr.attach(this)
        initUI()
    }

    override fun onAdapterItemClick(item: ActiveSession) {
        ConfirmDialog(this, getString(R.string.close_session_),
            getString(R.string.this_session_will_be_deactivated),
            getString(R.string.close), object : OnConfirmListener {
                override fun onConfirm() {
                    closeSession(item)
                }
            }).show()
    }
}
