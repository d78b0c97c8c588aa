/*
 * Concrete status entry for an application, visible unless isHidden is set.
 */
package kg.balance.online_bank.models

data class AppStatusView(
  override val applicationId: Int,
  override val type: String,
  override var isHidden: Boolean = false
) : AppStatusViewEntity()
