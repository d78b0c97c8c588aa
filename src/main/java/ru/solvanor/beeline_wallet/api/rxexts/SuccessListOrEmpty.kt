/*
 * Turns each Retrofit response into a bare list, so a failed answer reaches subscribers as an
 * empty list instead of an error.
 */
package ru.solvanor.beeline_wallet.api.rxexts

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import retrofit2.Response
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus

/**
 * The list of a successful answer; an empty list for any other answer.
 */
class SuccessListOrEmpty<T> : ObservableTransformer<Response<ResponseModel<List<T>>>, List<T>> {
    override fun apply(upstream: Observable<Response<ResponseModel<List<T>>>>): ObservableSource<List<T>> =
        upstream.map { response ->
            val body = response.body()
            // Example: HTTP 200 with status SUCCESS and null data gives an empty list, and so does
            // HTTP 500.
            if (response.isSuccessful && body?.status == ServerStatus.SUCCESS) body.data ?: emptyList() else emptyList()
        }
}
