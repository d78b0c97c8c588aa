/*
 * Backs a spinner whose first entry is a grey hint that cannot be selected. getView and
 * getDropDownView both go through initView, which reuses or inflates an item_spinner row, writes
 * the title and sets its colour. isEnabled blocks position 0. The titles list passed to the
 * constructor is the same list ArrayAdapter displays, so setData refills it in place instead of
 * replacing it.
 */
package ru.solvanor.beeline_wallet.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import ru.solvanor.beeline_wallet.R

class SpinnerAdapter(context: Context, var titles: ArrayList<String>) : ArrayAdapter<String>(context, R.layout.item_spinner, titles) {

    /**
     * Captured from the first inflated row, before any recolouring, so that non-hint rows can get
     * the layout's own colours back.
     */
    private var defaultTextColors: ColorStateList? = null

    private fun initView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false).also { inflated ->
            if (defaultTextColors == null) {
                defaultTextColors = inflated.findViewById<TextView>(R.id.txtSpinner)?.textColors
            }
        }
        getItem(position)?.let { item ->
            view.findViewById<TextView>(R.id.txtSpinner)?.let { text ->
                text.text = item
            }
        }
        // A recycled view can come from row 0, so other rows restore the layout's own text colour.
        if (position == 0) {
            view.findViewById<TextView>(R.id.txtSpinner)?.let { text ->
                text.setTextColor(Color.GRAY)
            }
        } else {
            defaultTextColors?.let { colors ->
                view.findViewById<TextView>(R.id.txtSpinner)?.setTextColor(colors)
            }
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return initView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return initView(position, convertView, parent)
    }

    /**
     * Position 0 is the hint row, so it is disabled both in the drop-down and for selection.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }

    /**
     * Clears and refills the list the adapter was built with. An empty array leaves the spinner
     * with no rows, not even the hint.
     */
    fun setData(titles: Array<String>) {
        this.titles.clear()
        this.titles.addAll(titles)
        notifyDataSetChanged()
    }
}
