/*
 * Converts LimitPeriod to and from JSON strings by constant name; writing emits the name, and
 * reading must match it exactly, case included.
 */
package ru.solvanor.beeline_wallet.entities.user

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class LimitPeriodAdapter: TypeAdapter<LimitPeriod>() {
    override fun read(_in: JsonReader): LimitPeriod {
        return try {
            LimitPeriod.valueOf(_in.nextString())
        }catch (e: IllegalArgumentException){
            // A string that names no constant, such as "month" or "QUARTER", ends up here instead
            // of failing the whole parse.
            LimitPeriod.UNKNOWN
        }
    }

    override fun write(out: JsonWriter, user: LimitPeriod) {
        out.value(user.toString())
    }

}
