/*
 * Supplies ViewModelProvider with a GazpromActivityViewModel built from the stored application.
 */
package ru.solvanor.beeline_wallet.features.gazprom

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GazpromActivityVMFactory(val application: Application) : ViewModelProvider.Factory {

	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		// The same view model type is returned whatever modelClass is passed.
		return GazpromActivityViewModel(application) as T
	}

}
