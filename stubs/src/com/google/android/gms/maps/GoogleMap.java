// Stand-in for Google Play services Maps' com.google.android.gms.maps.GoogleMap: no tiles are
// drawn; the map records the camera it is moved to and the markers it is given, and tests read
// them back through getCameraPosition() and getMarkers().
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private CameraPosition cameraPosition;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    GoogleMap() {
    }

    /**
     * Moves the camera at once; the animation has no frames here, so the callback finishes
     * straight away.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraPosition = update.position;
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
