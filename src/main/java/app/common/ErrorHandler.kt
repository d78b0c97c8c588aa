/*
 * Turns a thrown error into a long Toast. A 401 gets a session message, other HTTP errors show the
 * server's message, network and timeout failures show fixed strings, and anything else gets a
 * generic unknown-error text. Cancellation shows nothing.
 */
package app.common

import android.content.Context
import android.widget.Toast
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.models.ServerError
import org.json.JSONObject
import retrofit2.HttpException

class ErrorHandler(private val contex: Context) {

    fun handleError(e: Throwable) {
        e.printStackTrace()
        // Cancelled coroutines are not user-facing errors, so they only get the stack trace above.
        if (e is CancellationException) return
        when (e) {
            is HttpException -> try {
                val code = e.code()
                val errorResponse = e.response()?.errorBody()?.string()
                if (code == 401) {
                    Toast.makeText(contex, contex.getString(R.string.token_expire_error), Toast.LENGTH_LONG).show()
                } else {
                    showErrorMessage(
                        when {
                            // A body such as {"message":"Bad PIN"} shows Bad PIN. A body that is
                            // not JSON or lacks that key is shown raw, and an empty body gets the
                            // generic text.
                            errorResponse.isNullOrEmpty() -> null
                            else -> try {
                                JSONObject(errorResponse).getString("message")
                            } catch (e: Exception) {
                                errorResponse
                            }
                        }
                    )
                }
            } catch (e: Exception) {
                // Reading the error body can throw; such failures are only logged and no toast
                // appears.
                e.printStackTrace()
            }
            is UnknownHostException -> Toast.makeText(contex, contex.getString(R.string.no_internet_error), Toast.LENGTH_LONG).show()
            is ConnectException -> Toast.makeText(contex, contex.getString(R.string.no_internet_error), Toast.LENGTH_LONG).show()
            is TimeoutException -> Toast.makeText(contex, contex.getString(R.string.timeout_error), Toast.LENGTH_LONG).show()
            is SocketTimeoutException -> Toast.makeText(contex, contex.getString(R.string.timeout_error), Toast.LENGTH_LONG).show()
            is ServerError -> showErrorMessage(e.message)
            else -> showErrorMessage(null)
        }
    }

    /**
     * Null or empty text falls back to the unknown-error string.
     */
    internal fun showErrorMessage(message: String?) {
        if (message.isNullOrEmpty()) {
            Toast.makeText(contex, contex.getString(R.string.unknown_error), Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(contex, message, Toast.LENGTH_LONG).show()
        }
    }
}
