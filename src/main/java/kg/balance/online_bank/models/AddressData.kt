/*
 * Mutable address record with numeric region, area and village codes plus street text.
 */
package kg.balance.online_bank.models

data class AddressData(
  var regionCode: Int = 0,
  var areaCode: Int = 0,
  var villageCode: Int = 0,
  var street: String = "",
  var house: String = "",
  var apartment: String = ""
)
