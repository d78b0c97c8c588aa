/*
 * Lists saved route sheets and sends each action to another screen. A tap opens
 * ShowRouteSheetActivity, a long click opens a copy, edit and delete dialog, and both add buttons
 * open an empty RouteSheetFormActivity. initUI creates the adapter before initRepo subscribes to
 * the repo's LiveData, because the observer writes into that adapter. Each onResume asks the repo
 * to reload, so sheets saved in the form appear when the user returns.
 */
package ru.solvanor.beeline_wallet.features.routesheet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.r0adkll.slidr.Slidr

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.EditDeleteActionsDialog
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.RouteSheet
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.views.toast

class RouteSheetsActivity : ToolbarActivity(), OnAdapterItemClickListener<RouteSheet> {

    private lateinit var repo: RouteSheetsRepo
    private lateinit var adapter: RoutesAdapter

    private fun addNewRoute() {
        startActivity(Intent(this, RouteSheetFormActivity::class.java))
    }

    private fun initRepo() {
        repo = RouteSheetsRepo()
        // The observer is tied to this activity's lifecycle, and each emission replaces the
        // adapter's items as a whole.
        repo.routes.observe(this, Observer { routes: List<RouteSheet> ->
            adapter.items = routes
            adapter.notifyItemsChanged()
        })
    }

    private fun initUI() {
        adapter = RoutesAdapter()
        adapter.listener = this
        // Besides the RecyclerView, the adapter is given the list block and the empty-state view.
        adapter.recyclerView = findViewById<LinearLayout>(R.id.routesBlock)
        adapter.emptyElementsView = findViewById<LinearLayout>(R.id.emptyView)
        findViewById<RecyclerView>(R.id.routesRecycler)!!.adapter = adapter
        // Both add buttons open the same new, empty form.
        findViewById<Button>(R.id.addRouteBtn)!!.setOnClickListener {
            addNewRoute()
        }
        findViewById<FloatingActionButton>(R.id.addRouteBtn2)!!.setOnClickListener {
            addNewRoute()
        }
    }

    private fun onCopyClick(route: RouteSheet) {
        // The copy gets id -1 so that saving it creates a new route sheet
        val copy = route.copy()
        copy.id = -1
        // The reason shows as the row title, so a copy of "Pharmacy" is listed as "Pharmacy +".
        copy.reason += " +"
        startActivity(
            Intent(this, RouteSheetFormActivity::class.java).putExtra(
                "route",
                copy
            )
        )
    }

    private fun onDeleteClick(route: RouteSheet) {
        ConfirmDialog(this,
            getString(R.string.delete),
            getString(R.string.are_you_sure_to_delete),
            getString(R.string.yes),
            object : OnConfirmListener {
                override fun onConfirm() {
                    // Nothing is deleted unless the user confirms in the dialog.
                    repo.delete(this@RouteSheetsActivity, route)
                    toast(this@RouteSheetsActivity, R.string.deleted_successfully)
                }
            }).show()
    }

    private fun onEditClick(route: RouteSheet) {
        // Editing passes the original sheet with its id, unlike the copy action.
        startActivity(Intent(this, RouteSheetFormActivity::class.java).putExtra("route", route))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_sheets)
        Slidr.attach(this)
        initUI()
        initRepo()
    }

    /**
     * The list reloads here and not only in onCreate, so it refreshes after returning from the
     * form.
     */
    override fun onResume() {
        super.onResume()
        repo.loadRoutes(this)
    }

    override fun onAdapterItemClick(route: RouteSheet) {
        startActivity(
            Intent(
                this,
                ShowRouteSheetActivity::class.java
            ).putExtra("route", route)
        )
    }

    /**
     * The copy option is made visible here. Each action starts its own step and then closes the
     * dialog; returning true marks the long click as handled.
     */
    override fun onAdapterItemLongClick(route: RouteSheet): Boolean {
        val optionsDialog = EditDeleteActionsDialog(this)
        optionsDialog.copyTxt.visibility = View.VISIBLE
        optionsDialog.copyTxt.setOnClickListener {
            onCopyClick(route)
            optionsDialog.cancel()
        }
        optionsDialog.deleteTxt.setOnClickListener {
            onDeleteClick(route)
            optionsDialog.cancel()
        }
        optionsDialog.editTxt.setOnClickListener {
            onEditClick(route)
            optionsDialog.cancel()
        }
        optionsDialog.show()
        return true
    }
}
