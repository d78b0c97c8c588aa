/*
 * Ties Rx subscriptions to the view model's life: anything added to disposables is disposed when
 * the view model is cleared.
 */
package kg.balance.online_bank.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable

abstract class DisposableViewModel(app: Application) : AndroidViewModel(app) {
  val disposables by lazy { CompositeDisposable() }

  override fun onCleared() {
    super.onCleared()
    disposables.clear()
  }
}
