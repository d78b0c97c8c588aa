/*
 * Sets up the fine-check screen by inflating its data-binding layout and getting a
 * CheckFineViewModel scoped to this activity; neither one is used further here.
 */
package ru.solvanor.beeline_wallet.activities.fines.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.fines.viewModel.CheckFineViewModel
import ru.solvanor.beeline_wallet.databinding.ActivityCheckFineBinding

class CheckFineActivity : ToolbarActivity() {

    private var viewModel: CheckFineViewModel? = null

    var binding: ActivityCheckFineBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ActivityCheckFineBinding>(this, R.layout.activity_check_fine)
        // The null check keeps a view model already held; ViewModelProvider also returns the same
        // instance for this activity across configuration changes.
        if (this.viewModel == null) {
            viewModel = ViewModelProvider(this).get(CheckFineViewModel::class.java)
        }
    }

}
