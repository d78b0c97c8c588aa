/*
 * Converts LimitType to and from JSON strings by constant name; writing emits the name, and
 * reading matches it exactly.
 */
package ru.solvanor.beeline_wallet.entities.user

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class LimitTypeAdapter: TypeAdapter<LimitType>() {
    override fun read(_in: JsonReader): LimitType {
        return try {
            LimitType.valueOf(_in.nextString())
        }catch (e: IllegalArgumentException){
            // A name that matches no constant, such as "on_balance" in lower case, maps to UNKNOWN
            // rather than throwing, so the enclosing object still parses.
            LimitType.UNKNOWN
        }
    }

    override fun write(out: JsonWriter, user: LimitType) {
        out.value(user.toString())
    }

}
