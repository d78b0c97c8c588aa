/*
 * Decodes the JSON error body of a Retrofit response into ErrorBody; string() consumes the body.
 */
package ru.solvanor.beeline_wallet.extensions

import com.google.gson.Gson

import retrofit2.Response

import ru.solvanor.beeline_wallet.entities.bazinga.ErrorBody

fun <T> Response<T>.parse(): ErrorBody {
    val gson = Gson()
    return gson.fromJson(errorBody()?.string(), ErrorBody::class.java)
}
