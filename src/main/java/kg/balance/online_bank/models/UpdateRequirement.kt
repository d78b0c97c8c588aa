/*
 * Contract for items exposing a string key and an update-needed flag.
 */
package kg.balance.online_bank.models

interface UpdateRequirement {
    fun getKey(): String
    fun isUpdateRequire(): Boolean
}
