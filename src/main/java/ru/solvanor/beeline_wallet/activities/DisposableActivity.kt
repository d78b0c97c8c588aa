/*
 * Gives subclasses a shared CompositeDisposable for their Rx subscriptions and a progress dialog
 * created in onCreate. Every subscription registered through apiCall is cleared when the activity
 * is destroyed.
 */
package ru.solvanor.beeline_wallet.activities

import android.os.Bundle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog

abstract class DisposableActivity : TranslatableActivity() {

    protected val disposables: CompositeDisposable = CompositeDisposable()
    protected lateinit var progressDialog : CustomProgressFragmentDialog

    /**
     * Subscriptions added here are disposed in onDestroy, so their callbacks stop once the
     * activity is gone.
     */
    fun apiCall(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created only after super.onCreate, so subclasses must not touch progressDialog before
        // calling super.onCreate.
        progressDialog = CustomProgressFragmentDialog(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
