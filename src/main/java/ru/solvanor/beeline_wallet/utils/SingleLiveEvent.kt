/*
 * Wraps MutableLiveData so each value set reaches observers at most once. setValue raises a
 * pending flag, and every observer is wrapped so that it forwards a value only if it clears that
 * flag first. call() emits null as an event with no data.
 */
package ru.solvanor.beeline_wallet.utils

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    companion object {
        private var TAG = "SingleLiveEvent"
    }

    /**
     * Every setValue sets this flag and the first wrapper to see it clears it. With two observers,
     * only one receives each value. When LiveData replays its last value to a new observer, that
     * value is dropped because the flag is already clear.
     */
    private var mPending = AtomicBoolean(false)

    /**
     * Starts observing the LiveData with LifecycleOwner. This LiveData only triggered at a time
     *
     * @param owner    LifecycleOwner
     * @param observer Observer
     */
    @MainThread
    fun SingleLiveEvento(owner: LifecycleOwner, observer: Observer<T>) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }
        // Observe the internal MutableLiveData
        super.observe(owner, Observer { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Every registration goes through SingleLiveEvento, so callers cannot bypass the pending
        // check.
        SingleLiveEvento(owner, Observer { t -> observer.onChanged(t) })
    }

    @MainThread
    fun call() {
        value = null
    }

    @MainThread
    override fun setValue(value: T?) {
        mPending.set(true)
        super.setValue(value)
    }
}
