/*
 * A serializable pair of a compound code and a global code, both strings.
 */
package ru.solvanor.beeline_wallet.entities.googleMaps

import java.io.Serializable

class PlusCode(val compound_code: String, val global_code: String) : Serializable
