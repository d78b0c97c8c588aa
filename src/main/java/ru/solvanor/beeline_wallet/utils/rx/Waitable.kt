/*
 * Tracks observables and runs the onFinish callback each time one terminates and leaves the set
 * empty. If doOnFinish has not been set by then, nothing runs.
 */
package ru.solvanor.beeline_wallet.utils.rx

import io.reactivex.Observable

class Waitable {

    private val waitFor: MutableSet<Observable<*>> = mutableSetOf()
    private var onFinish: Runnable? = null

    private fun <T> finished(observable: Observable<T>) {
        if (waitFor.contains(observable)) {
            waitFor.remove(observable)
        }
        if (waitFor.isEmpty())
            onFinish?.run()
    }

    fun <T> add(observable: Observable<T>): Observable<T> {
        waitFor.add(observable)
        // Only the returned wrapped observable reports completion or error to finished, so callers
        // must subscribe to it rather than to the original.
        return observable.doOnComplete { finished(observable) }.doOnError { finished(observable) }
    }

    fun doOnFinish(onFinish: Runnable): Waitable {
        this.onFinish = onFinish
        return this
    }


}
