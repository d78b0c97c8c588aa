/*
 * Holds one district as read from JSON, with its region link and the villages that
 * RegionsCollection.linkItems attaches to it.
 */
package ru.solvanor.beeline_wallet.entities.regions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class District implements Serializable {

    public String id;

    public String name;

    /**
     * Gson fills this from the JSON key "region_id"; linkItems matches it against Region.id.
     */
    @SerializedName("region_id")
    public String regionId;

    public List<Village> villages = new ArrayList<>();

    /**
     * All three strings are empty rather than null, so a failed lookup returns an object whose id,
     * name and toString are usable.
     */
    public static District empty() {
        District empty = new District();
        empty.id = "";
        empty.name = "";
        empty.regionId = "";
        return empty;
    }

    @Override
    public String toString() {
        return name;
    }
}
