package ru.solvanor.beeline_wallet.api.rxexts

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Calls onStart when the request is subscribed to and onFinish once it ends, by result, error or
 * disposal.
 */
class DoOnStartAndFinish<T>(private val onStart: () -> Unit, private val onFinish: () -> Unit) : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        upstream.doOnSubscribe { onStart() }.doFinally { onFinish() }
}
