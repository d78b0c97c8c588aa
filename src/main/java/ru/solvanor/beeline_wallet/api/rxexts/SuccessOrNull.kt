package ru.solvanor.beeline_wallet.api.rxexts

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import retrofit2.Response
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.ServerStatus

/**
 * The data of a successful answer; any other answer ends the stream with an error, since Rx
 * carries no nulls.
 */
class SuccessOrNull<T> : ObservableTransformer<Response<ResponseModel<T>>, T> {
    override fun apply(upstream: Observable<Response<ResponseModel<T>>>): ObservableSource<T> =
        upstream.map { response ->
            val body = response.body()
            if (response.isSuccessful && body?.status == ServerStatus.SUCCESS && body.data != null) body.data
            else throw IllegalStateException("No data: HTTP ${response.code()} ${body?.status}")
        }
}
