/*
 * Three states a result can be in: success, error or loading.
 */
package ru.solvanor.beeline_wallet.activities

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
