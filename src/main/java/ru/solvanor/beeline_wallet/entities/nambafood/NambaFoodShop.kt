/*
 * Shop venue: the shared object fields plus an optional name.
 */
package ru.solvanor.beeline_wallet.entities.nambafood

import java.io.Serializable

class NambaFoodShop : NambaFoodObject(), Serializable {
    var name: String? = null
}
