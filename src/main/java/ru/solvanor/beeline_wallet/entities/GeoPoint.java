package ru.solvanor.beeline_wallet.entities;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Serializable, yet LatLng is not Serializable, so serializing an instance with a location can
 * fail.
 */
public class GeoPoint implements Serializable {
    public String name, address, region;
    public LatLng latLng;

    public GeoPoint(String region, String name, String address, double latitude, double longitude) {
        this.name = name;
        this.region = region;
        this.address = address;
        this.latLng = new LatLng(latitude, longitude);
    }

    /**
     * latLng stays null here; readers must check it before use.
     */
    public GeoPoint(String region, String name, String address) {
        this.name = name;
        this.region = region;
        this.address = address;
    }
}
