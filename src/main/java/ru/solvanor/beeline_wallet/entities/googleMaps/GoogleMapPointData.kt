package ru.solvanor.beeline_wallet.entities.googleMaps

/**
 * Not Serializable, unlike its nested points, so it cannot be passed whole as a Serializable.
 */
class GoogleMapPointData(
    val htmlAttributions: List<String>,
    val next_page_token: String,
    val results: List<GoogleMapPoint>,
    val status: String
)
