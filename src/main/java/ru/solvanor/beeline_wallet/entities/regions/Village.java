/*
 * Holds one village as read from JSON, with the id of the district that
 * RegionsCollection.linkItems files it under.
 */
package ru.solvanor.beeline_wallet.entities.regions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Village implements Serializable {

    public String id;

    public String name;

    /**
     * Gson fills this from the JSON key "district_id"; linkItems matches it against District.id.
     */
    @SerializedName("district_id")
    public String disctrictId;

    /**
     * Unlike District.empty, this leaves the district id null.
     */
    public static Village empty() {
        Village empty = new Village();
        empty.id = "";
        empty.name = "";
        return empty;
    }

    @Override
    public String toString() {
        return name;
    }
}
