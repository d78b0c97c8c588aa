/*
 * Shared shape for status entries: an application id, a type, and a mutable hidden flag.
 */
package kg.balance.online_bank.models

abstract class AppStatusViewEntity {
  abstract val applicationId: Int
  abstract val type: String
  abstract var isHidden: Boolean
}
