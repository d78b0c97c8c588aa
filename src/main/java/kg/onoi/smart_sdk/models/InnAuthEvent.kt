/*
 * Authentication-by-INN events: name fetched or missing, employee INN or PIN input requested, or
 * user not found.
 */
package kg.onoi.smart_sdk.models

sealed class InnAuthEvent : Event() {
  class SuccessFetchedName(val name: String) : InnAuthEvent()
  class MissingFetchedName : InnAuthEvent()
  class InputEmployeeInnEvent(val orgInn: String) : InnAuthEvent()
  class InputPinEvent(val inn: String, val isPermanent: Boolean) : InnAuthEvent()
  class UserNotFound : InnAuthEvent()
}
