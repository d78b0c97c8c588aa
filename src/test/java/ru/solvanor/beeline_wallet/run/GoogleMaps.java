package ru.solvanor.beeline_wallet.run;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google's map under Robolectric, a plain stand-in (registered in robolectric.properties): the map
 * engine comes with Google Play services, which can't be had here, so the map fragment shows a blank
 * frame and hands the screen a map that draws nothing. Camera moves, markers and the location
 * layer are taken and dropped; the screen's own work (its points, their list, the phone's location)
 * goes on as on a phone.
 */
@Implements(SupportMapFragment.class)
public class GoogleMaps {

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        CameraUpdateFactory.zza(blank(ICameraUpdateFactoryDelegate.class));
        com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(blank(com.google.android.gms.internal.maps.zze.class));
        GoogleMap map = new GoogleMap(blank(IGoogleMapDelegate.class));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** A part of the map engine that does nothing: its answers are blank parts, false, zero or none. */
    private static <T> T blank(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("toString")) return "blank " + type.getSimpleName();
            if (r.isInterface()) return blank(r);
            if (r == boolean.class) return false;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == long.class) return 0L;
            if (r == int.class) return 0;
            return null;
        }));
    }
}
