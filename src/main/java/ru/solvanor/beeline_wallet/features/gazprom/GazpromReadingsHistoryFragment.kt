/*
 * Shows ServiceReading history as date and value rows in a RecyclerView from the
 * gazprom_readings_history layout. onCreateView only inflates the layout. The adapter is created
 * with no items and attached once the view exists in onViewCreated, so the list first appears
 * empty.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import kotlinx.android.synthetic.main.gazprom_readings_history.view.*

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.LiteRecyclerAdapter
import ru.solvanor.beeline_wallet.entities.gazprom.ServiceReading
import ru.solvanor.beeline_wallet.fragments.DisposableFragment

class GazpromReadingsHistoryFragment : DisposableFragment() {

	private lateinit var adapter: LiteRecyclerAdapter<ServiceReading>

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		LayoutInflater.from(context).inflate(R.layout.gazprom_readings_history, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		adapter = object : LiteRecyclerAdapter<ServiceReading>(emptyList(), R.layout.gazpom_readings_history_item) {
			// Each row gets sendDate directly and the reading value through toString.
			override fun onBind(holder: LiteViewHolder, item: ServiceReading) {
				(holder.getView(R.id.readingDate) as TextView).text = item.sendDate
				(holder.getView(R.id.readingValue) as TextView).text = item.reading.toString()
			}
		}

		// By onViewCreated the fragment's view is set, so the non-null assertion holds.
		this.view!!.readingsHistoryRecycler.adapter = adapter
	}
}
