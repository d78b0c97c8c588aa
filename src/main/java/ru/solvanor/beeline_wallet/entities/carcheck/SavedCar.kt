/*
 * A serializable saved car; its Expose annotation asks Gson to leave id out when writing JSON.
 */
package ru.solvanor.beeline_wallet.entities.carcheck

import com.google.gson.annotations.Expose

import java.io.Serializable

class SavedCar (
    @Expose(serialize = false)
    var id: Long,
    var name: String,
    var tin: String,
    var number: String
) : Serializable
