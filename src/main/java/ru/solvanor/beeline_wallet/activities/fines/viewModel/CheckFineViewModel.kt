/*
 * An empty view model that CheckFineActivity obtains; it holds no state or logic.
 */
package ru.solvanor.beeline_wallet.activities.fines.viewModel

import androidx.lifecycle.ViewModel

class CheckFineViewModel : ViewModel()
