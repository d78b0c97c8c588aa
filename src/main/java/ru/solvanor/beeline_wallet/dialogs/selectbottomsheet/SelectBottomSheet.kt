/*
 * Shows a titled list in a bottom sheet, marks a preselected item and reports the tapped item to a
 * listener before closing. The caller must call init before the sheet is shown: init only stores
 * the title, listener, items and selection, and initUI hands them to a new adapter when the view
 * is inflated. A tap goes from the adapter to onAdapterItemClick, which notifies the listener and
 * then dismisses.
 */
package ru.solvanor.beeline_wallet.dialogs.selectbottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener

class SelectBottomSheet<T : Any> : BottomSheetDialogFragment(), OnAdapterItemClickListener<T> {

    private lateinit var titleView : TextView
    private lateinit var itemsRecycler : RecyclerView
    private lateinit var adapter: SelectBottomSheetAdapter<T>

    private var listener: SelectBottomSheetListener<T>? = null

    private var selectedItem : T? = null
    private var title : String? = null

    /**
     * init appends to this list rather than replacing it, so calling init twice lists both sets of
     * items.
     */
    private val items = mutableListOf<T>()

    override fun onAdapterItemClick(item: T) {
        listener?.onItemSelected(item)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made anew by the system after a turn, init never ran: nothing to list, no one to tell.
        if (listener == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.select_bottom_sheet, container, false)
        initUI(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initUI(view: View) {
        adapter = SelectBottomSheetAdapter()
        adapter.listener = this
        adapter.selectedItem = selectedItem
        adapter.items = items

        itemsRecycler = view.findViewById(R.id.itemsRecycler)
        itemsRecycler.layoutManager = LinearLayoutManager(context)
        itemsRecycler.adapter = adapter
        titleView = view.findViewById(R.id.title)
        titleView.text = title
    }

    /**
     * Must run before onCreate, which closes the sheet when no listener is set; a null
     * selectedItem matches no row.
     */
    fun init(title: String, listener: SelectBottomSheetListener<T>, items : List<T>, selectedItem: T? = null) {
        this.listener = listener
        this.selectedItem = selectedItem
        this.items.addAll(items)
        this.title = title
    }

}
