/*
 * Displays a PassResponse taken from the intent: a photo decoded from base64, a QR bitmap built
 * from qrLink, a list of lab results and the two dose dates. onCreate builds a
 * CovidResultViewModel with the activity's disposables, gives it the intent's PassResponse and
 * observes passResponseData. Each emitted value goes to setupResult, which fills the binding, the
 * images and the results list.
 */
package ru.solvanor.beeline_wallet.features.covid

import android.os.Bundle

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.databinding.ActivityCovidResultBinding
import ru.solvanor.beeline_wallet.entities.covid.CovidResultItem
import ru.solvanor.beeline_wallet.entities.covid.PassResponse
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.features.covid.adapter.CovidResultAdapter
import ru.solvanor.beeline_wallet.features.covid.viewModel.CovidResultViewModel
import ru.solvanor.beeline_wallet.utils.FileUtils
import ru.solvanor.beeline_wallet.utils.QRUtil
import ru.solvanor.beeline_wallet.utils.RecyclerAnimation

class CovidResultActivity : ToolbarActivity() {

    private lateinit var viewModel: CovidResultViewModel
    private lateinit var binding: ActivityCovidResultBinding
    private lateinit var adapter: CovidResultAdapter

    /**
     * Needs intent extras holding "passResponse" as a PassResponse. Missing extras throw at !!,
     * and a value of another type fails the cast.
     */
    private fun getPassResponse(): PassResponse {
        return intent.extras!!.get("passResponse") as PassResponse
    }

    /**
     * A null or empty list shows notPcrMessage and hides the recycler. A non-empty list builds a
     * new adapter, shows the recycler and returns early, skipping the lines at the end.
     */
    private fun setupRecycler(labResults: ArrayList<CovidResultItem>?) {
        labResults?.let {
            if(it.isNotEmpty()) {
                adapter = CovidResultAdapter()
                adapter.items = it
                binding.resultsRecycler.adapter = adapter
                RecyclerAnimation.startAnimation(binding.resultsRecycler, R.anim.main_recycler_anim_layout)
                adapter.notifyDataSetChanged()
                binding.notPcrMessage.setVisible(false)
                binding.resultsRecycler.setVisible(true)
                return
            }
        }
        binding.notPcrMessage.setVisible(true)
        binding.resultsRecycler.setVisible(false)
    }

    private fun setupResult(passResponse: PassResponse) {
        binding.photo.setImageBitmap(FileUtils.base64ToBitmap(this, passResponse.photo))
        binding.passResponse = passResponse
        // A null qrLink passes null to setImageBitmap, which leaves the view without an image.
        // Otherwise the text and 650 go to makeQrFromText.
        binding.qrLink.setImageBitmap(passResponse.qrLink?.let { QRUtil.makeQrFromText(it, 650) })
        setupRecycler(passResponse.analyzis)
        // Every "T" becomes a space, so a value shaped like yyyy-MM-ddTHH:mm shows as yyyy-MM-dd
        // HH:mm. A null dose leaves the text null.
        binding.doza1Date.text = passResponse.doza1?.replace("T", " ")
        binding.doza2Date.text = passResponse.doza2?.replace("T", " ")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_covid_result)
        // The view model is created only when this instance has none yet. Observing with the
        // activity as owner ties updates to its lifecycle.
        if(!::viewModel.isInitialized) {
            viewModel = CovidResultViewModel(disposables)
            binding.viewModel = viewModel
            viewModel.init(getPassResponse())
            viewModel.passResponseData.observe(this, Observer { setupResult(it) })
        }
    }
}
