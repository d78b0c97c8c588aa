/*
 * Keeps flat lists of regions, districts and villages and turns them into a tree. The id lookups
 * scan one list and return a fresh empty placeholder when nothing matches or the list is null.
 * linkItems attaches each district to the region whose id equals its regionId, and each village to
 * the district whose id equals its disctrictId. It then gives every district that has no villages
 * one placeholder village. Run linkItems once after the lists are filled, because a second call
 * appends the same children again.
 */
package ru.solvanor.beeline_wallet.entities.regions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionsCollection {

    private List<Region> regions = new ArrayList<>();

    public List<District> districts = new ArrayList<>();

    public List<Village> villages = new ArrayList<>();

    /**
     * Placeholder for districts with no villages; its id is empty and its district id stays null.
     */
    private Village emptyVillage() {
        Village village = new Village();
        village.id = "";
        village.name = "Не применимо";
        return village;
    }

    /**
     * Returns the first district whose id equals the code.
     */
    public District getDistrictByCode(String code) {
        if (districts == null) return District.empty();
        for (District d : districts) {
            if (d.id.equals(code)) return d;
        }
        return District.empty();
    }

    public Region getRegionByCode(String code) {
        for (Region r : getRegions()) {
            if (r.id.equals(code)) return r;
        }
        return Region.empty();
    }

    public List<Region> getRegions() {
        // When the list is null, a new empty list is returned on every call, so adding to it
        // changes nothing here.
        return regions == null ? new ArrayList<>() : regions;
    }

    public Village getVillageByCode(String code) {
        if (villages == null) return Village.empty();
        for (Village v : villages) {
            if (v.id.equals(code)) return v;
        }
        return Village.empty();
    }

    public void linkItems() {
        // If any list is null, nothing is linked and no placeholders are added.
        if (regions == null || districts == null || villages == null) return;
        Map<String, Region> regionMap = new HashMap<>();
        for (Region region : regions) {
            // With duplicate ids, the region put last wins, so its districts go only to that one.
            regionMap.put(region.id, region);
        }
        Map<String, District> districtMap = new HashMap<>();
        for (District district : districts) {
            districtMap.put(district.id, district);
            if (regionMap.containsKey(district.regionId)) {
                regionMap.get(district.regionId).districts.add(district);
            }
        }
        for (Village village : villages) {
            // A village whose district id is unknown is left out of the tree but stays in the flat
            // list.
            if (districtMap.containsKey(village.disctrictId)) {
                districtMap.get(village.disctrictId).villages.add(village);
            }
        }
        for (District district : districts) {
            if (district.villages.isEmpty()) {
                district.villages.add(emptyVillage());
            }
        }
    }
}
