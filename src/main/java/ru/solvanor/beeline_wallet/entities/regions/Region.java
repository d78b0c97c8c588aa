/*
 * Holds one region as read from JSON, plus the districts that RegionsCollection.linkItems attaches
 * by region id.
 */
package ru.solvanor.beeline_wallet.entities.regions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Region implements Serializable {

    public String id;

    public String name;

    public List<District> districts = new ArrayList<>();

    /**
     * Returns a placeholder with empty id and name for lookups that find no match; its district
     * list is empty.
     */
    public static Region empty() {
        Region empty = new Region();
        empty.id = "";
        empty.name = "";
        return empty;
    }

    @Override
    public String toString() {
        return name;
    }
}
