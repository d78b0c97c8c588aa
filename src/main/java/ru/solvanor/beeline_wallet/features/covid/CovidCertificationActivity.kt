/*
 * Shows two kinds of COVID certificate in a list and, when one is tapped, opens
 * CheckCertificationActivity with a "covid_type" extra chosen by the item's id. onCreate binds the
 * layout, fillList builds the two items, and setupRecycler hands them to a
 * CovidCertificationAdapter with this activity as its click listener. Taps come back through
 * onAdapterItemClick, which routes on the id.
 */
package ru.solvanor.beeline_wallet.features.covid

import android.content.Intent
import android.os.Bundle

import androidx.databinding.DataBindingUtil

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.databinding.ActivityCovidCertificationBinding
import ru.solvanor.beeline_wallet.entities.covid.CovidCertification
import ru.solvanor.beeline_wallet.features.covid.adapter.CovidCertificationAdapter
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.RecyclerAnimation

class CovidCertificationActivity: ToolbarActivity(), OnAdapterItemClickListener<CovidCertification> {

    /**
     * Filled once by fillList; the ids 1 and 2 given here are the values onAdapterItemClick
     * switches on, so the two must stay in step.
     */
    private var certifications: ArrayList<CovidCertification> = arrayListOf()
    private lateinit var adapter: CovidCertificationAdapter
    private lateinit var binding: ActivityCovidCertificationBinding

    private fun fillList() {
        certifications.add(
            CovidCertification(
                1,
                getString(R.string.certification_list_title_1),
                getString(R.string.with_id),
                resources.getDrawable(R.drawable.ic_covid_certification_lang_2)
            )
        )
        certifications.add(
            CovidCertification(
                2,
                getString(R.string.certification_list_title_2),
                getString(R.string.with_id_and_passport),
                resources.getDrawable(R.drawable.ic_covid_certification_lang_3)
            )
        )
    }

    /**
     * Needs binding set and fillList already run, because it reads binding.covidRecycler and
     * passes the filled list to setItems.
     */
    private fun setupRecycler() {
        adapter = CovidCertificationAdapter()
        binding.covidRecycler.adapter = adapter
        adapter.items = certifications
        // Registering the activity makes item taps arrive at onAdapterItemClick.
        adapter.listener = this
        adapter.notifyDataSetChanged()
        RecyclerAnimation.startAnimation(binding.covidRecycler, R.anim.main_recycler_anim_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_covid_certification)
        // fillList runs before setupRecycler so the adapter receives both items from the start.
        fillList()
        setupRecycler()
    }

    /**
     * Id 1 sends "certification_to_language_type" and id 2 sends
     * "certification_three_language_type" under the key "covid_type". Any other id does nothing.
     */
    override fun onAdapterItemClick(item: CovidCertification) {
        when(item.id) {
            1 -> {
                Intent(this, CheckCertificationActivity::class.java).apply {
                    putExtra("covid_type", "certification_to_language_type")
                    startActivity(this)
                }
            }
            2 -> {
                Intent(this, CheckCertificationActivity::class.java).apply {
                    putExtra("covid_type", "certification_three_language_type")
                    startActivity(this)
                }
            }
        }
    }
}
