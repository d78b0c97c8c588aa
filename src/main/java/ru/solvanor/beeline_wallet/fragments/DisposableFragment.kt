/*
 * Base fragment that gathers Rx subscriptions in one CompositeDisposable and clears them in
 * onDestroy, and can inflate a layout whose resource id is passed to its constructor. Subclasses
 * hand each subscription to apiCall so it is cancelled with the fragment.
 */
package ru.solvanor.beeline_wallet.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class DisposableFragment : Fragment {
    protected val disposables = CompositeDisposable()
    @LayoutRes
    var mContentLayoutId: Int? = null

    constructor()

    constructor(@LayoutRes layoutId: Int) : this() {
        mContentLayoutId = layoutId
    }

    // Use this instead of disposables.add(apiCall)
    fun apiCall(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (mContentLayoutId != null) {
            // Passing container but attachToRoot false gives the view its layout params, while the
            // fragment manager attaches it later.
            LayoutInflater.from(context).inflate(mContentLayoutId!!, container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes every tracked subscription but leaves the composite usable, unlike
        // dispose().
        disposables.clear()
    }
}
