package ru.solvanor.beeline_wallet.entities.googleMaps

import java.io.Serializable

class Location(val latitude: Double, val longitude: Double) : Serializable
