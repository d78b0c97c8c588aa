/*
 * A named place with a region and an address, plus an optional map position. The custom
 * serialization hooks keep the presence or absence of that position across a round trip.
 */
package ru.solvanor.beeline_wallet.entities;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable; LatLng is not Serializable, so the location is written as its coordinates.
 */
public class GeoPoint implements Serializable {
    public String name, address, region;
    public transient LatLng latLng;

    public GeoPoint(String region, String name, String address, double latitude, double longitude) {
        this.name = name;
        this.region = region;
        this.address = address;
        this.latLng = new LatLng(latitude, longitude);
    }

    /**
     * Leaves latLng null; writeObject records that as a false flag, so reading does not expect
     * coordinates.
     */
    public GeoPoint(String region, String name, String address) {
        this.name = name;
        this.region = region;
        this.address = address;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The flag must come before the two doubles, and readObject must consume them in the same
        // order: flag, latitude, longitude.
        out.writeBoolean(latLng != null);
        if (latLng != null) {
            out.writeDouble(latLng.latitude);
            out.writeDouble(latLng.longitude);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // When the flag is false, latLng stays null, matching a point built with the
        // three-argument constructor.
        if (in.readBoolean()) {
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            latLng = new LatLng(latitude, longitude);
        }
    }
}
