/*
 * Shows sale categories as a list in a bottom sheet and collects the ones the user selects. Row
 * clicks from SaleCategoryAdapter come to onCategoryItemClick, which keeps each entry's isChecked
 * flag and mSales in step. The first entry acts as a switch for all categories. The show button
 * passes mSales to the listener and closes the sheet.
 */
package ru.solvanor.beeline_wallet.features.sale

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.sale.SaleFilter

class SaleFilterDialog(
    var sales: List<SaleFilter> = listOf(),
    var listener: Listener? = null
) : BottomSheetDialogFragment(), SaleCategoryAdapter.Listener {

    interface Listener {
        fun onShowSaleClickListener(sales:ArrayList<SaleFilter>)
    }
    private lateinit var recyclerView:RecyclerView
    private lateinit var showButton:TextView
    /**
     * Selected categories. The first entry is never added here. The listener receives this same
     * list object.
     */
    var mSales =ArrayList<SaleFilter>()

    /**
     * Created along with the fragment, so it shows the list passed in at construction. Clicks
     * change that list in place.
     */
    private var adapter:SaleCategoryAdapter = SaleCategoryAdapter(sales,this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A sheet the system made anew has lost its categories and listener: it is closed
        if (savedInstanceState != null) dismiss()
        val view = inflater.inflate(R.layout.dialog_sale_filter, container, false)
        setupView(view)

        return view
    }

    private fun setupView(view:View){
        recyclerView = view.findViewById(R.id.category_recycler)
        showButton = view.findViewById(R.id.showSaleButton)
        showButton.setOnClickListener {
            listener?.onShowSaleClickListener(mSales)
            dismiss()
        }
        recyclerView.adapter = adapter

    }


    override fun onCategoryItemClick(filter: SaleFilter, position: Int) {
        // The first item toggles all categories at once
        if (position == 0){
            mSales.clear()
            if (filter.isChecked){
                mSales.clear()
                sales.map { it.isChecked = false }
            } else {
                // This adds every entry except the first one, so mSales then holds sales.size - 1
                // items.
                mSales.addAll(sales.drop(1))
                sales.map { it.isChecked = true }
            }
        } else {
            // Flips the clicked entry. The check below reads filter, which gives the new state
            // when filter is the object at position.
            sales[position].isChecked = !filter.isChecked
            if(filter.isChecked){
                mSales.add(filter)
                // With 4 entries, the first becomes checked once mSales holds the other 3.
                sales[0].isChecked = if(sales.size -1 == mSales.size) true else false
            } else {
                filter.isChecked = false
                mSales.remove(filter)
                sales[0].isChecked = false
            }
        }
        // Redraws every row, because the first row and the clicked row may both have changed.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
