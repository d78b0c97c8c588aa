/*
 * Holds an error as either a string resource id or literal text, and getMessage turns whichever
 * one was given into a String.
 */
package ru.solvanor.beeline_wallet.entities.bazinga

import android.content.Context

import androidx.annotation.StringRes

@Suppress("unused")
class ErrorMessage {
    @StringRes
    val errorRes: Int?
    val errorMessage: String?

    constructor(@StringRes error: Int){
        this.errorRes = error
        this.errorMessage = null
    }

    constructor(errorMessage: String){
        this.errorMessage = errorMessage
        this.errorRes = null
    }

    fun getMessage(context: Context): String{
        if (errorMessage != null) return errorMessage
        // Each constructor leaves exactly one of the two fields null, so errorRes is set here.
        return context.getString(errorRes!!)
    }
}
