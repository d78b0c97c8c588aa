/*
 * Collects success and error callbacks first; the producer later calls onSuccess or onError, which
 * runs every registered handler in registration order, but none added after that call.
 */
package ru.solvanor.beeline_wallet.entities.wrappers

class Future<T> {
    private val successHandlers = mutableListOf<(T) -> Unit>()

    private val errorHandlers = mutableListOf<() -> Unit>()

    fun ifError(errorHandler: () -> Unit) {
        errorHandlers.add(errorHandler)
    }

    fun ifSuccess(successHandler: (T) -> Unit) {
        successHandlers.add(successHandler)
    }

    fun onError() {
        // Each handler is wrapped separately, so one that throws only prints its trace and the
        // rest still run.
        errorHandlers.forEach {
            try {
                it()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onSuccess(data: T) {
        successHandlers.forEach {
            try {
                it(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
