// Stand-in for Play services' FusedLocationProviderClient (play-services-location), for this
// build: it hands on the fixes of Android's own LocationManager (GPS and network for high
// accuracy, network otherwise), asking it for the request's fastest interval and smallest
// displacement.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    // Registrations are the device's, not one client's: any client can remove a callback.
    private static final Map<LocationCallback, List<LocationListener>> registered = new HashMap<>();
    private final LocationManager manager;

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<LocationListener> listeners = new ArrayList<>();
        for (String provider : providers(request.getPriority())) {
            LocationListener l = location -> callback.onLocationResult(LocationResult.create(List.of(location)));
            manager.requestLocationUpdates(provider, request.getFastestInterval(), request.getSmallestDisplacement(), l, looper);
            listeners.add(l);
        }
        registered.put(callback, listeners);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> listeners = registered.remove(callback);
        if (listeners != null) for (LocationListener l : listeners) manager.removeUpdates(l);
        return Tasks.forResult(null);
    }

    private List<String> providers(int priority) {
        List<String> out = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) out.add(LocationManager.GPS_PROVIDER);
        out.add(LocationManager.NETWORK_PROVIDER);
        out.retainAll(manager.getAllProviders());
        return out;
    }
}
