/*
 * Lists ServiceReading entries in a RecyclerView inside the shared gazprom_readings_history
 * layout, one row per entry showing its send date and reading. The view is inflated in
 * onCreateView. The adapter is built and attached in onViewCreated and starts with an empty list.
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

class GazpromPaymentsHistoryFragment : DisposableFragment() {

	private lateinit var adapter: LiteRecyclerAdapter<ServiceReading>

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		LayoutInflater.from(context).inflate(R.layout.gazprom_readings_history, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		adapter = object : LiteRecyclerAdapter<ServiceReading>(emptyList(), R.layout.gazpom_readings_history_item) {
			// Fills one row with sendDate as it is and the reading turned into text.
			override fun onBind(holder: LiteViewHolder, item: ServiceReading) {
				(holder.getView(R.id.readingDate) as TextView).text = item.sendDate
				(holder.getView(R.id.readingValue) as TextView).text = item.reading.toString()
			}
		}

		// view is the one onCreateView just returned, so it is non-null at this point.
		this.view!!.readingsHistoryRecycler.adapter = adapter
	}
}
